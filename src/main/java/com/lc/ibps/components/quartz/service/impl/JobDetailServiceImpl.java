/*
 * Job service that holds a Quartz Scheduler plus the job query, trigger query and trigger
 * services, each supplied through its own setter. It implements no service interface itself. Every
 * field starts null and is filled only when its matching setter runs; the setters can be called in
 * any order.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.IJobDetailQueryService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;

import org.quartz.Scheduler;

/**
 * 任务服务
 *
 */
public class JobDetailServiceImpl {
	private Scheduler scheduler;
	private IJobDetailQueryService jobDetailQueryService;
	private ITriggerQueryService triggerQueryService;
	private ITriggerService triggerService;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void setJobDetailQueryService(IJobDetailQueryService jobDetailQueryService) {
		this.jobDetailQueryService = jobDetailQueryService;
	}

	public void setTriggerQueryService(ITriggerQueryService triggerQueryService) {
		this.triggerQueryService = triggerQueryService;
	}

	public void setTriggerService(ITriggerService triggerService) {
		this.triggerService = triggerService;
	}
}
