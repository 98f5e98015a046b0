/*
 * Runs named background tasks from one shared singleton: immediate work goes to a fixed-size pool
 * and delayed work to a one-thread scheduler. The pool size is computed once, in the constructor,
 * from the count of cpuN entries in the sysfs cpu directory and the runtime processor count. It is
 * capped at three. Each task is wrapped in a LoggingRunnable that logs its name before and after
 * it runs. The pool's afterExecute reads the finished Future and rethrows any task failure on the
 * worker thread, so the failure is not left unseen inside the Future.
 */
package com.lorvinor.batcher;

import android.os.StrictMode;

import com.lorvinor.customer.app.OLog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public enum BatcherWorkerThread {
    INSTANCE;

    private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
    private static final String CPU_NAME_REGEX = "cpu[0-9]+";
    private static final int KEEP_ALIVE_TIME = 60;

    private ThreadPoolExecutor threadPool;
    private ScheduledThreadPoolExecutor schduledThreadPool;

    private final TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
    /**
     * Instance field initializers run before the constructor body, so this cap is already set when
     * the constructor calls calculateBestThreadCount.
     */
    private final int defaultThreadCount = Math.min(Runtime.getRuntime().availableProcessors(), 3);

    BatcherWorkerThread() {
        int threadCount = calculateBestThreadCount();
        OLog.debug("Number of threads %s", threadCount);
        // Core and maximum sizes are equal, so the pool stays fixed. The queue is unbounded, so
        // extra tasks wait in it and are not rejected.
        threadPool = new LoggingThreadPool(threadCount, threadCount, KEEP_ALIVE_TIME, keepAliveTimeUnit, new LinkedBlockingQueue<>());
        schduledThreadPool = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * Calculates best thread pool size based on cpu count
     */
    public int calculateBestThreadCount() {
        File[] cpus = null;
        // Allows the sysfs directory listing under StrictMode; the finally block restores the
        // previous policy even if the listing throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            File cpuInfo = new File(CPU_LOCATION);
            final Pattern cpuNamePattern = Pattern.compile(CPU_NAME_REGEX);
            // listFiles returns null when the directory is missing or cannot be read, which leaves
            // cpuCount at 0.
            cpus = cpuInfo.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File pathname, String filename) {
                    return cpuNamePattern.matcher(filename).matches();
                }
            });
        } catch (Throwable e) {
            OLog.error(e, "Failed to calculate accurate cpu count");
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        int cpuCount = cpus != null ? cpus.length : 0;
        int availableProcessors = Math.max(1, Runtime.getRuntime().availableProcessors());

        // With 8 processors and 8 cpuN entries, the cap is min(8,3)=3, the inner max is 8, and the
        // result is min(3,8)=3.
        return Math.min(defaultThreadCount, Math.max(availableProcessors, cpuCount));
    }

    public Future<?> post(String name, Runnable runnable) {
        OLog.debug("threadPool.toString --> \n %s", threadPool.toString());
        // submit wraps the task in a Future that captures its exception, so the failure only
        // surfaces through afterExecute.
        return threadPool.submit(new LoggingRunnable(name, runnable));
    }

    public final ScheduledFuture<?> postDelayed(String name, Runnable runnable, long delay) {
        OLog.debug("schduledThreadPool.toString --> \n %s", schduledThreadPool.toString());
        // The delay is in milliseconds. This executor has no unwrapping hook, so a failure stays
        // in the returned ScheduledFuture.
        return schduledThreadPool.schedule(new LoggingRunnable(name, runnable), delay, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        // Shuts down only the immediate pool; the scheduler keeps accepting delayed tasks.
        threadPool.shutdown();
    }

    public class LoggingThreadPool extends ThreadPoolExecutor {

        public LoggingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, LinkedBlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // For submitted tasks, t is null even on failure, so the outcome is read from the
            // already-completed Future; get() returns at once.
            if (t == null && r instanceof Future<?> && !((Future<?>) r).isCancelled()) {
                try {
                    Future<?> future = (Future<?>) r;
                    future.get();
                } catch (CancellationException ce) {
                    t = ce;
                } catch (ExecutionException ee) {
                    t = ee.getCause();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag; t stays null, so nothing is rethrown.
                    Thread.currentThread().interrupt(); // ignore/reset
                }
            }
            if (t != null) {
                RuntimeException runtimeException = new RuntimeException(t);
                // Copies the cause's stack trace so the report points at the failing task rather
                // than at afterExecute.
                runtimeException.setStackTrace(t.getStackTrace());
                throw runtimeException;
            }
        }
    }

    /**
     * If the wrapped task throws, the "afterExecute" line is not logged.
     */
    static class LoggingRunnable implements Runnable {

        private Runnable task;
        private String name;

        LoggingRunnable(String name, Runnable task) {
            this.name = name;
            this.task = task;
        }

        @Override
        public void run() {
            OLog.debug("beforeExecute - %s", this.name);
            task.run();
            OLog.debug("afterExecute - %s", this.name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
