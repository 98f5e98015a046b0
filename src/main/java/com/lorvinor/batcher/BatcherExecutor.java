/*
 * Runs tasks on two background pools owned by the single enum instance. post submits to a
 * fixed-size pool that is sized once at construction, and postDelayed schedules onto a one-thread
 * scheduled pool. Each task is wrapped in NamedRunnable so it carries its tag. The fixed-size
 * pool's afterExecute reads any failure back out of the finished Future and rethrows it on the
 * worker thread, so task exceptions do not stay hidden inside the Future.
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

/** Runs work on background thread pools. */
public enum BatcherExecutor {
  INSTANCE;

  private static final int KEEP_ALIVE_TIME = 60;
  private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
  private static final String CPU_NAME_REGEX = "cpu[0-9]+";
  private final TimeUnit keepAliveTimeUnit;
  private ThreadPoolExecutor threadPool;
  private ScheduledThreadPoolExecutor schduledThreadPool;
  private final int defaultThreadCount;

  BatcherExecutor() {
    keepAliveTimeUnit = TimeUnit.SECONDS;
    // Capped at 3: an 8-core device gets 3, and a 2-core device gets 2.
    defaultThreadCount = Math.min(Runtime.getRuntime().availableProcessors(), 3);
    final int coreThreads = calculateBestThreadCount();
    OLog.b("Number of threads %s", coreThreads);
    // Core and maximum sizes match and the queue is unbounded, so the pool never grows beyond
    // coreThreads; extra tasks wait in the queue.
    threadPool =
        new RethrowingThreadPool(
            coreThreads,
            coreThreads,
            KEEP_ALIVE_TIME,
            keepAliveTimeUnit,
            new LinkedBlockingQueue<Runnable>());
    // With one thread, delayed tasks run one at a time. This is a plain executor, so a failing
    // task's exception stays inside its ScheduledFuture.
    schduledThreadPool = new ScheduledThreadPoolExecutor(1);
  }

  /**
   * This calculates the best number of thread that the phone can afford.
   *
   * @return the thread count, at most the default thread count
   */
  public int calculateBestThreadCount() {
    File[] cpuFiles = null;
    // Disk reads are allowed only for the directory listing; finally restores the previous policy
    // even if the listing throws.
    final StrictMode.ThreadPolicy stillVersion = StrictMode.allowThreadDiskReads();
    try {
      File dir = new File(CPU_LOCATION);
      final Pattern pattern = Pattern.compile(CPU_NAME_REGEX);
      // Counts entries such as cpu0 or cpu7. If the directory cannot be read, listFiles returns
      // null and the count stays at 0.
      cpuFiles =
          dir.listFiles(
              new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                  return pattern.matcher(name).matches();
                }
              });

    } catch (Throwable th) {
      OLog.m(th, "Failed to calculate accurate cpu count");
    } finally {
      StrictMode.setThreadPolicy(stillVersion);
    }
    final int cupFileCount = cpuFiles != null ? cpuFiles.length : 0;
    final int guarnateedMinCpuCount = Math.max(1, Runtime.getRuntime().availableProcessors());
    // Example: 8 processors and 8 matching entries give min(3, max(8, 8)) = 3, so the result never
    // exceeds defaultThreadCount.
    return Math.min(
        defaultThreadCount, Math.max(guarnateedMinCpuCount, cupFileCount));
  }

  /**
   * @param name - A tag for debugging
   * @param runnable - The runnable to run on background thread.
   * @return A Future you can track.
   */
  public Future<?> post(String name, Runnable runnable) {
    OLog.b("threadPool.toString --> \n %s", threadPool.toString());
    return threadPool.submit(new NamedRunnable(name, runnable));
  }

  /**
   * @param name - A tag for debugging
   * @param runnable - The runnable to run delayed on background thread.
   * @param inMs - Delay in milli seconds
   * @return A Future you can track, As of now only 1 thread works on the queue.
   */
  public final ScheduledFuture<?> postDelayed(String name, Runnable runnable, long inMs) {
    OLog.b("schduledThreadPool.toString --> \n %s", schduledThreadPool.toString());
    return schduledThreadPool.schedule(
        new NamedRunnable(name, runnable), inMs, TimeUnit.MILLISECONDS);
  }

  public void shutdown() {
    // Queued tasks still run and later post calls are rejected; the scheduled pool stays open, so
    // postDelayed still accepts work.
    threadPool.shutdown();
  }

  public class RethrowingThreadPool extends ThreadPoolExecutor {

    public RethrowingThreadPool(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        LinkedBlockingQueue<Runnable> workQueue) {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    /**
     * Tasks passed to submit catch their own exceptions, so t arrives null and get() reads the
     * failure back without blocking, since the task has already finished. The cause or the
     * cancellation becomes t. Throwing here ends this worker thread, and the pool starts a
     * replacement.
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
      super.afterExecute(r, t);
      if (t == null && r instanceof Future<?>) {
        try {
          Future<?> future = (Future<?>) r;
          if (!future.isCancelled()) {
            future.get();
          }
        } catch (CancellationException ce) {
          t = ce;
        } catch (ExecutionException ee) {
          t = ee.getCause();
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt(); // ignore/reset
        }
      }
      if (t != null) {
        // Copying t's stack trace makes the report point at where the task failed.
        Throwable cause = new RuntimeException(t);
        cause.setStackTrace(t.getStackTrace());
        throw sneakyRethrow(cause);
      }
    }

    /**
     * Throws t with no checked-exception declaration. The return type only lets callers write
     * throw, so the compiler treats the branch as ended.
     */
    private <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
      throw (T) t;
    }
  }

  /**
   * Runs the wrapped runnable between two calls tagged with name; toString returns name.
   */
  static class NamedRunnable implements Runnable {
    private String name;
    private Runnable runnable;

    NamedRunnable(String name, Runnable runnable) {
      this.name = name;
      this.runnable = runnable;
    }

    @Override
    public void run() {
      OLog.b("beforeExecute - %s", name);
      runnable.run();
      OLog.b("afterExecute - %s", name);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
