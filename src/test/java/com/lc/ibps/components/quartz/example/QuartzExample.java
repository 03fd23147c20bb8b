/*
 * Example cluster node. It builds a Spring context around QuartzConfigure, with a DataSource taken
 * from db.url, db.username and db.password. It then schedules a repeating PrintJob, prints the
 * scheduler summary and blocks forever. Running several copies against one database shows, through
 * the printed instance ids, which node runs each firing.
 */
package com.lc.ibps.components.quartz.example;

import com.lc.ibps.components.quartz.config.QuartzConfigure;

import java.util.Collections;

import javax.sql.DataSource;

import org.quartz.*;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 示例：后端应用导入 {@link QuartzConfigure}，作为一个集群节点运行
 *
 */
public class QuartzExample {
	/** Prints each run and the node that ran it. */
	public static class PrintJob implements Job {
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				System.out.println(context.getFireTime() + " run by " + context.getScheduler().getSchedulerInstanceId());
			} catch (SchedulerException e) {
				throw new JobExecutionException(e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		Environment env = context.getEnvironment();
		// The supplier runs at refresh, so the settings are read then; an unset password becomes
		// empty.
		context.registerBean(DataSource.class, () -> new DriverManagerDataSource(env.getProperty("db.url"),
				env.getProperty("db.username"), env.getProperty("db.password", "")));
		context.register(QuartzConfigure.class);
		// Because main never returns, the hook is what closes the context, and with it the
		// scheduler, when the JVM exits.
		context.registerShutdownHook();
		context.refresh();
		Scheduler scheduler = context.getBean(Scheduler.class);
		// The first firing comes 60 seconds from now, then one every 5 seconds without end.
		Trigger trigger = TriggerBuilder.newTrigger().withIdentity("example")
				.startAt(DateBuilder.futureDate(60, DateBuilder.IntervalUnit.SECOND))
				.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(5)).build();
		// true: replaces the job and trigger that another node stored under the same name
		scheduler.scheduleJob(JobBuilder.newJob(PrintJob.class).withIdentity("example").build(), Collections.singleton(trigger), true);
		System.out.println(scheduler.getMetaData().getSummary());
		// Joining the current thread never returns, which keeps the node running until the process
		// is stopped.
		Thread.currentThread().join();
	}
}
