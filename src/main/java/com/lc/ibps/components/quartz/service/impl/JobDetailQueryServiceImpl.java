/*
 * Implements the job query service interface, keeping the Quartz Scheduler handed to its setter;
 * the field is null until then.
 */
package com.lc.ibps.components.quartz.service.impl;

import com.lc.ibps.components.quartz.service.IJobDetailQueryService;

import org.quartz.Scheduler;

/**
 * 任务查询服务
 *
 */
public class JobDetailQueryServiceImpl implements IJobDetailQueryService {
	private Scheduler scheduler;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
