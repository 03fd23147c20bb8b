/*
 * Scheduler service holding the Quartz Scheduler given through its setter.
 */
package com.lc.ibps.components.quartz.service.impl;

import org.quartz.Scheduler;

/**
 * 调度器服务
 *
 */
public class SchedulerServiceImpl {
	private Scheduler scheduler;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
