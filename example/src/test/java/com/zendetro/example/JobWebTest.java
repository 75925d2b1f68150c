/*
 * Schedules a job whose bean is given by class name, then follows its runs through udp_job_detail
 * rows and a static run counter while pausing, resuming, rescheduling and deleting it through
 * JobService. Runs happen on scheduler threads, so the test waits by polling and sleeping: nextRun
 * polls the detail table for a new row, and runsDuring counts counter increments over a time
 * window. RUNS and failing are static so the bean the scheduler creates and the test share them.
 * failing is volatile, and the test resets it in finally so later runs succeed.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendetro.framework.core.task.model.Job;
import com.zendetro.framework.core.task.model.JobException;
import com.zendetro.framework.core.task.model.JobStatus;
import com.zendetro.framework.core.task.service.AbstractJobBean;
import com.zendetro.framework.core.task.service.JobService;
import com.zendetro.framework.utils.Identities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Dynamic cron jobs: runs and their records, pause/resume/update/delete, a bean given by class name.
 */
public class JobWebTest extends AbstractWebTest {

    /** Scheduled by class name: its @Resource fields are injected by the context. */
    public static class CountingJob extends AbstractJobBean {
        /**
         * Incremented on every run, whether it fails or not.
         */
        static final AtomicInteger RUNS = new AtomicInteger();
        static volatile boolean failing;

        @Override
        protected void execute() {
            RUNS.incrementAndGet();
            if (failing) {
                // Seven characters repeated 300 times make the message over 2100 characters long;
                // the test only checks that error_info holds its start.
                throw new IllegalStateException("counting job failed: " + StringUtils.repeat("report ", 300));
            }
        }
    }

    @Resource
    private JobService jobService;

    @Resource
    private DataSource dataSource;

    /**
     * Ordered by started_date, so index 0 is the first run and the last index the latest.
     */
    private List<Map<String, Object>> details(String jobId) {
        return new JdbcTemplate(dataSource).queryForList("select job_result, started_date, stopped_date, executed_time,"
                + " error_info from udp_job_detail where job_id = ? order by started_date", jobId);
    }

    /** Waits (at most 3 s) for the next run to finish, then returns the run count. */
    private int nextRun(String jobId) throws InterruptedException {
        int rows = details(jobId).size();
        // Polls every 100 ms, at most 30 times (3 s), until the row count changes; on timeout it
        // returns anyway and the caller's assertions decide.
        for (int i = 0; i < 30 && details(jobId).size() == rows; i++) {
            Thread.sleep(100);
        }
        return CountingJob.RUNS.get();
    }

    /** The runs in the given time. */
    private int runsDuring(long millis) throws InterruptedException {
        // A run already in progress when the window opens may still be counted inside it.
        int before = CountingJob.RUNS.get();
        Thread.sleep(millis);
        return CountingJob.RUNS.get() - before;
    }

    @Test
    public void jobsRunAndAreManaged() throws Exception {
        Job job = new Job();
        job.setJobName("count-" + Identities.uuid2());
        job.setJobBean(CountingJob.class.getName());
        // Six-field Quartz form firing every second.
        job.setCronExpression("* * * * * ?");
        jobService.createJob(job);
        String id = job.getId();
        nextRun(id);
        Map<String, Object> run = details(id).get(0);
        // JOB_RESULT 0 marks success here and 1 a failed run below.
        assertEquals(0, run.get("JOB_RESULT"));
        assertNotNull(run.get("STARTED_DATE"));
        assertNotNull(run.get("STOPPED_DATE"));
        assertNotNull(run.get("EXECUTED_TIME"));
        assertNull(run.get("ERROR_INFO"));
        // saved through the @Resource services injected into the class-named bean

        CountingJob.failing = true;
        try {
            nextRun(id);
        } finally {
            CountingJob.failing = false;
        }
        List<Map<String, Object>> runs = details(id);
        Map<String, Object> failed = runs.get(runs.size() - 1);
        assertEquals(1, failed.get("JOB_RESULT"));
        assertTrue(((String) failed.get("ERROR_INFO")).contains("counting job failed"));
        Thread.sleep(200);
        // After a failed run the job returns to WAITING rather than staying in a failed state.
        assertEquals(JobStatus.WAITING, jobService.get(id).getJobStatus());

        Thread.sleep(200);
        jobService.pauseJob(id);
        // Pausing reports STOPPING, and a 1200 ms window covering at least one per-second firing
        // sees no run.
        assertEquals(JobStatus.STOPPING, jobService.get(id).getJobStatus());
        assertEquals(0, runsDuring(1200));

        jobService.resumeJob(id);
        // Resuming twice must not double the trigger: 2500 ms of a per-second cron allows 2 or 3
        // runs, while two triggers would give about 5.
        jobService.resumeJob(id);
        int resumed = runsDuring(2500);
        assertTrue("runs after resume: " + resumed, resumed >= 2 && resumed <= 3);

        Job changed = jobService.get(id);
        // Fires only at midnight on 1 January, so no run falls in the next 1200 ms.
        changed.setCronExpression("0 0 0 1 1 ?");
        jobService.updateJob(changed);
        assertEquals(0, runsDuring(1200));

        changed.setCronExpression("* * * * * ?");
        jobService.updateJob(changed);
        nextRun(id);
        Thread.sleep(200);
        // deleteJob returns the number of jobs removed, here exactly one.
        assertEquals(1, jobService.deleteJob(id));
        assertNull(jobService.get(id));
        assertEquals(0, runsDuring(1200));

        Job invalid = new Job();
        invalid.setJobName("invalid-" + Identities.uuid2());
        invalid.setJobBean(CountingJob.class.getName());
        invalid.setCronExpression("not a cron");
        try {
            jobService.createJob(invalid);
            fail("invalid cron accepted");
        } catch (JobException expected) {
            // the cron expression is parsed when the job is scheduled
        }

        // the seeded heartbeat job (every 10 s) has stored successful runs
        for (int i = 0; i < 100 && details("j1").isEmpty(); i++) {
            // Polls up to 100 × 100 ms = 10 s, one heartbeat period, for a first row of j1.
            Thread.sleep(100);
        }
        assertEquals(0, details("j1").get(0).get("JOB_RESULT"));
    }
}
