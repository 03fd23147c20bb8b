/*
 * Implements the trigger query interface, keeping the Quartz Scheduler passed to its setter, which
 * stays null until that call.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.ITriggerQueryService;

import org.quartz.Scheduler;

/**
 * 触发器查询服务
 *
 */
public class TriggerQueryServiceImpl implements ITriggerQueryService {
	private Scheduler scheduler;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
