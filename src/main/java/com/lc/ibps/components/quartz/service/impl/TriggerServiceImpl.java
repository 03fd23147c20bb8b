/*
 * Implements the trigger service interface and holds two separately set collaborators, the Quartz
 * Scheduler and the trigger query service; both stay null until their setters run.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;

import org.quartz.Scheduler;

/**
 * 触发器服务
 *
 */
public class TriggerServiceImpl implements ITriggerService {
	private Scheduler scheduler;
	private ITriggerQueryService triggerQueryService;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void setTriggerQueryService(ITriggerQueryService triggerQueryService) {
		this.triggerQueryService = triggerQueryService;
	}
}
