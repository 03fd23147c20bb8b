package com.lc.ibps.components.quartz.service;

/**
 * 触发器查询服务
 *
 */
public interface ITriggerQueryService {
}
