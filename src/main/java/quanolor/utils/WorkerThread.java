/*
 * Runs background work for the app through one process-wide enum singleton that holds two
 * executors. A fixed pool sized to the processor count runs immediate tasks, and a single-thread
 * scheduler runs delayed ones. Immediate tasks are submitted as futures. The pool's afterExecute
 * hook unwraps each finished future, so a failure inside a task is rethrown on its worker thread
 * instead of staying hidden in the future. A separate helper estimates a thread count capped at
 * the default.
 */
package quanolor.utils;

import android.os.StrictMode;

import com.lorvinor.customer.app.OLog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public enum WorkerThread {
    INSTANCE;

    private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
    private static final String CPU_NAME_REGEX = "cpu[0-9]+";
    private static final boolean DEBUG = false;

    private static final int KEEP_ALIVE_TIME = 60; // seconds

    private final TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
    /**
     * Upper bound used by calculateBestThreadCount: the processor count, but never above 3.
     */
    private final int defaultThreadCount = Math.min(Runtime.getRuntime().availableProcessors(), 3);

    private ThreadPoolExecutor threadPool;
    private ScheduledThreadPoolExecutor schduledThreadPool;

    WorkerThread() {
        final int threadCount = Runtime.getRuntime().availableProcessors();

        OLog.debug("Number of threads %s", threadCount);
        // Core and maximum sizes are both threadCount and the queue is unbounded, so the pool
        // never grows past threadCount threads and extra tasks wait in the queue.
        threadPool = new ExceptionRethrowingExecutor(
                threadCount, threadCount, KEEP_ALIVE_TIME, keepAliveTimeUnit, new LinkedBlockingQueue<Runnable>());
        // One thread, so delayed tasks run one at a time in order of their due time.
        schduledThreadPool = new ScheduledThreadPoolExecutor(1);
    }

    public static class ExceptionRethrowingExecutor extends ThreadPoolExecutor {

        public ExceptionRethrowingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, LinkedBlockingQueue<Runnable> runnables) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, runnables);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // submit() wraps tasks in a FutureTask, which catches the task's exception itself, so
            // t arrives null. The failure is only reachable through get(), which does not block
            // here because the task has already finished.
            if (t == null && r instanceof Future) {
                if (!((Future<?>) r).isCancelled()) {
                    try {
                        ((Future<?>) r).get();
                    } catch (CancellationException ce) {
                        t = ce;
                    } catch (ExecutionException ee) {
                        // Unwraps to the exception the task itself threw.
                        t = ee.getCause();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt(); // ignore/reset
                    }
                }
            }
            // Throwing from afterExecute ends this worker thread and hands the exception to its
            // uncaught-exception handler. Copying the stack trace makes the report point at the
            // task's code rather than at this hook.
            if (t != null) {
                RuntimeException e = new RuntimeException(t);
                e.setStackTrace(t.getStackTrace());
                throw e;
            }
        }
    }

    /**
     * Counts the cpuN entries in the sysfs cpu directory, takes the larger of that and
     * availableProcessors(), then caps the result at defaultThreadCount. Example: 2 available
     * processors and 4 cpu entries give max(2,4)=4, which is capped at min(2,3)=2. An 8-core
     * device yields 3.
     */
    public int calculateBestThreadCount() {
        int cpuCount = 0;
        // Listing a directory is disk I/O, so StrictMode's disk-read check is relaxed for this
        // thread. The prior policy is restored in finally, even if the listing throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            final File dir = new File(CPU_LOCATION);
            final Pattern cpuNamePattern = Pattern.compile(CPU_NAME_REGEX);
            final File[] cpuNames = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return cpuNamePattern.matcher(filename).matches();
                        }
                    }
            );
            // listFiles returns null when the directory is missing or unreadable. cpuCount then
            // stays 0, and the processor count decides the result.
            if (cpuNames != null) {
                cpuCount = cpuNames.length;
            }
        } catch (Throwable th) {
            OLog.error(th, "Failed to calculate accurate cpu count");
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        int processorCount = Math.max(1, Runtime.getRuntime().availableProcessors());
        cpuCount = Math.max(processorCount, cpuCount);
        //we don't want to exceed default count
        cpuCount = Math.min(defaultThreadCount, cpuCount);
        return cpuCount;
    }

    public void post(String name, Runnable r) {
        threadPool.submit(r);
    }

    public <T> Future<T> postAndGet(String name, Callable<T> callable) {
        return threadPool.submit(callable);
    }

    public final void postDelayed(String name, Runnable r, long delayInMs) {
        schduledThreadPool.schedule(r, delayInMs, TimeUnit.MILLISECONDS);
    }

    public final ScheduledFuture<?> postDelayedAndGet(String name, Runnable r, long delayInMs) {
        return schduledThreadPool.schedule(r, delayInMs, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        threadPool.shutdown();
    }

    public Future<?> postAndGet(String name, Runnable r) {
        return threadPool.submit(r);
    }

    /**
     * toMillis truncates, so a delay under one millisecond, e.g. 900 microseconds, becomes 0 and
     * runs as soon as the scheduler thread is free.
     */
    public final void postDelayed(String name, Runnable r, long delay, TimeUnit unit) {
        postDelayed(name, r, unit.toMillis(delay));
    }
}
