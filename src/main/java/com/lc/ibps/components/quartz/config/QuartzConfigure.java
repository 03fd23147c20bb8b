/*
 * Builds a clustered, database-backed Quartz scheduler on the application's DataSource and wires
 * the trigger and job-detail service beans around it. scheduler() creates the
 * SchedulerFactoryBean, whose Quartz properties come from getProperties(). getProperties() gets
 * its JDBC delegate from getDriverDelegateClass(), which reads the db.dbType setting. Each service
 * bean takes the Scheduler from that one factory, so they all share one scheduler. @DependsOn
 * orders creation so the trigger query service exists before the trigger service, and the three
 * before the job detail service.
 */
package com.lc.ibps.components.quartz.config;

import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.components.quartz.service.IJobDetailQueryService;
import com.lc.ibps.components.quartz.service.ITriggerQueryService;
import com.lc.ibps.components.quartz.service.ITriggerService;
import com.lc.ibps.components.quartz.service.impl.JobDetailQueryServiceImpl;
import com.lc.ibps.components.quartz.service.impl.JobDetailServiceImpl;
import com.lc.ibps.components.quartz.service.impl.SchedulerServiceImpl;
import com.lc.ibps.components.quartz.service.impl.TriggerQueryServiceImpl;
import com.lc.ibps.components.quartz.service.impl.TriggerServiceImpl;

import java.util.Properties;

import javax.sql.DataSource;

import org.quartz.simpl.SimpleJobFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * 配置 Quartz
 *
 */
@Configuration
public class QuartzConfigure {
	/**
	 * Read by getDriverDelegateClass and scheduler to look up db.dbType and quartz.auto.startup.
	 */
	@Autowired
	private Environment env;
	/**
	 * Mysql
	 */
	public final String JDBCJOBSTORE_MYSQL = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
	/**
	 * Oracle
	 */
	public final String JDBCJOBSTORE_ORACLE = "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
	/**
	 * SQL Server
	 */
	public final String JDBCJOBSTORE_MSSQL = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
	/**
	 * Postgres
	 */
	public final String JDBCJOBSTORE_POSTGRESQL = "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";

	/**
	 * 配置 Quartz
	 * @return Properties
	 */
	private Properties getProperties() {
		Properties prop = new Properties();
		prop.put("org.quartz.scheduler.instanceName", "ClusteredScheduler");
		// AUTO gives each cluster node its own instance id while all nodes share the instance
		// name.
		prop.put("org.quartz.scheduler.instanceId", "AUTO");
		prop.put("org.quartz.scheduler.skipUpdateCheck", true);
		prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		// Five worker threads, so at most five jobs run at once on this node.
		prop.put("org.quartz.threadPool.threadCount", "5");
		prop.put("org.quartz.threadPool.threadPriority", "5");

		//JDBCJobStore
		prop.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");

		// 如果使用集群，属性org.quartz.jobStore.isClustered设置为true，并且tablePrefix属性也要赋值为表名前缀
		prop.put("org.quartz.jobStore.driverDelegateClass", getDriverDelegateClass());

		// In milliseconds: a trigger firing more than 60 seconds late counts as misfired and
		// follows its misfire instruction, while one 30 seconds late simply runs.
		prop.put("org.quartz.jobStore.misfireThreshold", "60000");
		prop.put("org.quartz.jobStore.useProperties", false);
		// Must match the scheduler tables in the database; the lock SQL below hardcodes
		// QRTZ_LOCKS, so changing the prefix means changing both.
		prop.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
		prop.put("org.quartz.jobStore.isClustered", "true");
		// Each node checks in every 20 seconds, which lets other nodes notice a failed node and
		// recover its jobs.
		prop.put("org.quartz.jobStore.clusterCheckinInterval", "20000");
		prop.put("org.quartz.scheduler.classLoadHelper.class", "org.quartz.simpl.CascadingClassLoadHelper");

		// Takes cluster locks by updating a row of QRTZ_LOCKS; the ? is bound to the lock name.
		prop.put("org.quartz.jobStore.lockHandler.class", "org.quartz.impl.jdbcjobstore.UpdateLockRowSemaphore");
		prop.put("org.quartz.jobStore.lockHandler.updateLockRowSQL", "UPDATE QRTZ_LOCKS SET LOCK_NAME = LOCK_NAME WHERE LOCK_NAME = ?");

		return prop;
	}

	/**
	 * 设置集群数据库
	 * @return 驱动代理类名
	 */
	private String getDriverDelegateClass() {
		// Falls back to mysql when db.dbType is unset; matching is case-sensitive, so a value like
		// Oracle falls through to the final else.
		String dbType = EnvUtil.getProperty(env, "db.dbType", String.class, "mysql");
		if (dbType.equals("mysql")) {
			return JDBCJOBSTORE_MYSQL;
		} else if (dbType.equals("oracle")) {
			return JDBCJOBSTORE_ORACLE;
		} else if (dbType.equals("mssql")) {
			return JDBCJOBSTORE_MSSQL;
		} else if (dbType.equals("postgres")) {
			return JDBCJOBSTORE_POSTGRESQL;
		} else{
			return JDBCJOBSTORE_MYSQL;
		}
	}

	/**
	 * 构建 {@link SchedulerFactoryBean}
	 * @param dataSource 数据源
	 * @return SchedulerFactoryBean
	 */
	@Bean
	public SchedulerFactoryBean scheduler(DataSource dataSource) {
		SchedulerFactoryBean factory = new SchedulerFactoryBean();
		// Defaults to false, so the scheduler is built but not started unless quartz.auto.startup
		// is true.
		factory.setAutoStartup(EnvUtil.getProperty(env, "quartz.auto.startup", Boolean.class, false));
		factory.setWaitForJobsToCompleteOnShutdown(true);
		factory.setDataSource(dataSource);
		// Jobs and triggers registered through the factory replace stored ones with the same key
		// instead of failing.
		factory.setOverwriteExistingJobs(true);
		// When auto-startup is on, the scheduler starts 60 seconds after the context is ready.
		factory.setStartupDelay(60);
		// Creates job instances through their no-argument constructors, so jobs get no Spring
		// injection from this factory.
		factory.setJobFactory(new SimpleJobFactory());
		factory.setQuartzProperties(getProperties());
		return factory;
	}

	// 构建 SchedulerServiceImpl
	@Bean
	@DependsOn("scheduler")
	public SchedulerServiceImpl schedulerServiceImpl(SchedulerFactoryBean factory) {
		SchedulerServiceImpl schedulerService = new SchedulerServiceImpl();
		// getObject returns the Scheduler the factory built, which is why the factory bean must be
		// initialized first.
		schedulerService.setScheduler(factory.getObject());
		return schedulerService;
	}

	// 构建 TriggerQueryServiceImpl
	@Bean
	@DependsOn("scheduler")
	public ITriggerQueryService triggerQueryService(SchedulerFactoryBean factory) {
		TriggerQueryServiceImpl triggerQueryServiceImpl = new TriggerQueryServiceImpl();
		triggerQueryServiceImpl.setScheduler(factory.getObject());
		return triggerQueryServiceImpl;
	}

	// 构建 TriggerServiceImpl
	@Bean
	@DependsOn({"scheduler", "triggerQueryService"})
	public ITriggerService triggerService(SchedulerFactoryBean factory, ITriggerQueryService triggerQueryService) {
		TriggerServiceImpl triggerServiceImpl = new TriggerServiceImpl();
		triggerServiceImpl.setScheduler(factory.getObject());
		// Uses the shared query service bean, so trigger lookups go through the same scheduler.
		triggerServiceImpl.setTriggerQueryService(triggerQueryService);
		return triggerServiceImpl;
	}

	// 构建 JobDetailQueryServiceImpl
	@Bean
	@DependsOn("scheduler")
	public IJobDetailQueryService jobDetailQueryService(SchedulerFactoryBean factory) {
		JobDetailQueryServiceImpl jobDetailQueryService = new JobDetailQueryServiceImpl();
		jobDetailQueryService.setScheduler(factory.getObject());
		return jobDetailQueryService;
	}

	// 构建 JobDetailServiceImpl
	@Bean
	@DependsOn({"scheduler", "triggerQueryService", "triggerService", "jobDetailQueryService"})
	public JobDetailServiceImpl jobDetailService(SchedulerFactoryBean factory, ITriggerQueryService triggerQueryService,
			ITriggerService triggerService, IJobDetailQueryService jobDetailQueryService) {
		JobDetailServiceImpl jobDetailServiceImpl = new JobDetailServiceImpl();
		// Same scheduler as the other services; the three injected services give it query and
		// trigger operations.
		jobDetailServiceImpl.setScheduler(factory.getObject());
		jobDetailServiceImpl.setJobDetailQueryService(jobDetailQueryService);
		jobDetailServiceImpl.setTriggerQueryService(triggerQueryService);
		jobDetailServiceImpl.setTriggerService(triggerService);
		return jobDetailServiceImpl;
	}
}
