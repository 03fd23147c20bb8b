/*
 * Integration tests that build QuartzConfigure in a bare Spring context against a live PostgreSQL
 * or MariaDB database, checking that jobs are stored, read back and fired, alone or across two
 * clustered nodes. Each test calls node(), which can load a Quartz table script, puts the given
 * settings ahead of other property sources, registers the DataSource and refreshes. close() then
 * shuts every context created and empties the shared RUNS queue. RecordJob writes into RUNS, and
 * the tests wait on it with timeouts.
 */
package com.lc.ibps.components.quartz.config;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.quartz.*;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.SimpleCommandLinePropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * 以后端应用的方式装配 {@link QuartzConfigure}，在本机数据库上测试
 *
 */
public class QuartzConfigureTest {
	/**
	 * Connection settings come from JVM system properties and default to local databases; node()
	 * always connects with an empty password.
	 */
	private static final String PG = System.getProperty("pg.url", "jdbc:postgresql://127.0.0.1:5432/test");
	private static final String PG_USER = System.getProperty("pg.user", "postgres");
	private static final String MARIADB = System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3306/test");
	private static final String MARIADB_USER = System.getProperty("mariadb.user", "root");
	/**
	 * Static because Quartz creates RecordJob instances itself, so a run can reach the test only
	 * through shared state; the blocking queue lets tests wait for runs on scheduler threads.
	 */
	static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<>();
	private final List<AnnotationConfigApplicationContext> contexts = new ArrayList<>();

	/** Records each run with its JobDataMap value. */
	public static class RecordJob implements Job {
		public void execute(JobExecutionContext context) {
			// The merged map includes the job's data, so this yields the msg stored with the job,
			// e.g. "hello".
			RUNS.add(context.getMergedJobDataMap().getString("msg"));
		}
	}

	/** A back end's context; script, if given, creates the QRTZ_ tables first. */
	private AnnotationConfigApplicationContext node(String url, String user, String script, String... settings) {
		DataSource dataSource = new DriverManagerDataSource(url, user, "");
		if (script != null) {
			// The script is the table DDL shipped with Quartz on the classpath; setting both
			// comment prefixes makes lines starting with either one count as comments.
			ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("org/quartz/impl/jdbcjobstore/" + script));
			populator.setCommentPrefixes("--", "#");
			populator.execute(dataSource);
		}
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		contexts.add(context);
		// addFirst gives these command-line style settings, e.g. --db.dbType=postgres, priority
		// over system and environment properties.
		context.getEnvironment().getPropertySources().addFirst(new SimpleCommandLinePropertySource(settings));
		// Registered as a supplier bean, so the configuration receives this same DataSource when
		// refresh creates the beans.
		context.registerBean(DataSource.class, () -> dataSource);
		context.register(QuartzConfigure.class);
		context.refresh();
		return context;
	}

	@After
	public void close() {
		contexts.forEach(AnnotationConfigApplicationContext::close);
		// RUNS is static, so clearing it keeps leftover runs of one test from satisfying the next
		// test's polls.
		RUNS.clear();
	}

	private void storeReadAndRun(Scheduler scheduler) throws Exception {
		// Standby here means the scheduler did not start on refresh, so the job is stored before
		// anything can fire.
		assertTrue(scheduler.isInStandbyMode());
		JobDetail job = JobBuilder.newJob(RecordJob.class).withIdentity("job").usingJobData("msg", "hello").build();
		// A startNow trigger with no schedule fires once, as soon as start() is called below.
		scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().build());
		// Reading the job back from the store shows its JobDataMap was saved intact.
		assertEquals("hello", scheduler.getJobDetail(job.getKey()).getJobDataMap().getString("msg"));
		scheduler.start();
		// poll returns null if nothing ran within 30 seconds, and that fails the comparison.
		assertEquals("hello", RUNS.poll(30, TimeUnit.SECONDS));
	}

	@Test
	public void postgresStoresAndRunsJob() throws Exception {
		storeReadAndRun(node(PG, PG_USER, "tables_postgres.sql", "--db.dbType=postgres").getBean(Scheduler.class));
	}

	@Test
	public void mariadbStoresAndRunsJobWithMysqlDelegate() throws Exception {
		// Passes no settings, so this case uses the configuration's default behaviour with the
		// MySQL InnoDB tables.
		storeReadAndRun(node(MARIADB, MARIADB_USER, "tables_mysql_innodb.sql").getBean(Scheduler.class));
	}

	@Test
	public void autoStartupSettingStartsScheduler() {
		// Checks only the factory bean's flag after the setting is applied; no table script is
		// run.
		assertTrue(node(PG, PG_USER, null, "--quartz.auto.startup=true").getBean(SchedulerFactoryBean.class).isAutoStartup());
	}

	@Test
	public void twoNodesRunJobAsOneCluster() throws Exception {
		Scheduler first = node(PG, PG_USER, "tables_postgres.sql", "--db.dbType=postgres").getBean(Scheduler.class);
		// The second node skips the script and uses the tables the first created, in the same
		// database.
		Scheduler second = node(PG, PG_USER, null, "--db.dbType=postgres").getBean(Scheduler.class);
		assertTrue(first.getMetaData().isJobStoreClustered());
		assertTrue(second.getMetaData().isJobStoreClustered());
		// Clustered nodes sharing one store must have distinct instance ids.
		assertNotEquals(first.getSchedulerInstanceId(), second.getSchedulerInstanceId());
		// Repeat count 3 means four firings in total, 300 ms apart.
		first.scheduleJob(JobBuilder.newJob(RecordJob.class).usingJobData("msg", "tick").build(), TriggerBuilder.newTrigger()
				.withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInMilliseconds(300).withRepeatCount(3)).build());
		first.start();
		second.start();
		JdbcTemplate jdbc = new JdbcTemplate(contexts.get(0).getBean(DataSource.class));
		// Each started node has a row in the cluster state table, so two rows are expected.
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM QRTZ_SCHEDULER_STATE", Integer.class));
		for (int i = 0; i < 4; i++) {
			assertEquals("tick", RUNS.poll(30, TimeUnit.SECONDS));
		}
		// No fifth run within 3 seconds: each firing ran on one node only, not once per node.
		assertNull(RUNS.poll(3, TimeUnit.SECONDS));
	}
}
