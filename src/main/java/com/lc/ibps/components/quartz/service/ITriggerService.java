package com.lc.ibps.components.quartz.service;

/**
 * 触发器服务
 *
 */
public interface ITriggerService {
}
