/*
 * Gives the app one shared pair of executors through the INSTANCE singleton: a fixed pool sized to
 * the processor count for immediate work and a single-thread scheduler for delayed work. Failures
 * in fixed-pool tasks are pulled out of their futures after they run and rethrown on the worker
 * thread. shutdown stops only the fixed pool, after which post drops new tasks.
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

/**
 * Helper methods to manage thread for the method executions interruptiions etc by maintaining a
 * thread pool executor
 *
 */
public enum ThreadPools {
  INSTANCE;
  private static final boolean DEBUG = false;
  private static final String CPU_NAME_REGEX = "cpu[0-9]+";
  private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
  private static final int KEEP_ALIVE_TIME = 60;
  private final TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
  /**
   * Capped at 3: with 8 processors it is 3, and with 2 it is 2.
   */
  private final int defaultThreadCount =
      Math.min(Runtime.getRuntime().availableProcessors(), 3);
  private ThreadPoolExecutor threadPool;
  private ScheduledThreadPoolExecutor schduledThreadPool;

  ThreadPools() {
    // create a fixed thread pool as numthreads := number of cores
    int numCpu = Runtime.getRuntime().availableProcessors();
    OLog.b("Number of threads %s", numCpu);
    // Core and maximum sizes are equal and the queue is unbounded, so numCpu threads run and extra
    // tasks wait; the keep-alive never ends a core thread here.
    threadPool =
        new RethrowingThreadPool(
            numCpu,
            numCpu,
            KEEP_ALIVE_TIME,
            keepAliveTimeUnit,
            new LinkedBlockingQueue<Runnable>());

    // One thread runs every delayed task, so a long task delays those due after it.
    schduledThreadPool = new ScheduledThreadPoolExecutor(1);
  }

  public static class RethrowingThreadPool extends ThreadPoolExecutor {
    public RethrowingThreadPool(int corePoolSize, int maximumPoolSize, long l, TimeUnit timeUnit, LinkedBlockingQueue<Runnable> runnables) {
      super(corePoolSize, maximumPoolSize, l, timeUnit, runnables);
    }
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
      super.afterExecute(r, t);
      // submit wraps tasks in a FutureTask that keeps any exception itself, so t is null here; get
      // on the finished future brings the real cause out, and cancelled futures are skipped.
      if (t == null && r instanceof Future<?>) {
        try {
          if (!((Future<?>) r).isCancelled()){
            ((Future<?>) r).get();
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
        // The wrapper keeps the cause's stack trace; throwing it ends this worker thread, and the
        // pool starts a replacement.
        RuntimeException sneakyThrown = new RuntimeException(t);
        sneakyThrown.setStackTrace(t.getStackTrace());
        throw sneakyThrown;
      }
    }
  }

  public int calculateBestThreadCount() {
    File[] cpuInfoFiles = null;
    // Listing a directory is a disk read, so reads are allowed only for this block and the old
    // policy is restored in finally.
    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
    try {
      File cpuInfoDir = new File(CPU_LOCATION);
      final Pattern cpuNamePattern = Pattern.compile(CPU_NAME_REGEX);
      FilenameFilter cpuInfoFilter =
          new FilenameFilter() {
            @Override
            public boolean accept(File arg0, String arg1) {
              return cpuNamePattern.matcher(arg1).matches();
            }
          };
      cpuInfoFiles = cpuInfoDir.listFiles(cpuInfoFilter);
    } catch (Throwable e) {
      OLog.m(e, "Failed to calculate accurate cpu count");
    } finally {
      StrictMode.setThreadPolicy(oldPolicy);
    }

    // A failed listing counts as 0. With 4 processors and 8 matching entries: max(4, 8) = 8, then
    // min(3, 8) = 3.
    int cpuCountFromPkgs = (cpuInfoFiles != null) ? cpuInfoFiles.length : 0;
    int cpuCountFromSystem = Math.max(1, Runtime.getRuntime().availableProcessors());

    int numCpu = Math.max(cpuCountFromSystem, cpuCountFromPkgs);
    return Math.min(defaultThreadCount, numCpu);
  }

  /**
   * Adds runnable to the thread pool queue and rethrows the runnable exception
   *
   * @param runnable runnable task
   */
  public void post(String message, Runnable runnable) {
    // Once shutdown has begun, new tasks are logged and dropped instead of being submitted.
    if (threadPool.isShutdown()) {
      OLog.j(new Exception("ThreadPool terminated"), "ThreadPool is terminated");
      return;
    }

    threadPool.submit(runnable);
  }

  /**
   * Adds runnable to the thread pool queue and rethrows the runnable exception
   *
   * @param callable callable task
   */
  public <T> Future<T> postAndGet(String message, Callable<T> callable) {
    // Unlike post, this has no shutdown check, so after shutdown submit throws
    // RejectedExecutionException.
    return threadPool.submit(callable);
  }

  public Future<?> postAndGet(String message, Runnable job) {
    return threadPool.submit(job);
  }

  public final void postDelayed(String message, Runnable runnable, long delayMills) {
    // Runs on the scheduler, not the rethrowing pool, so an exception stays in the discarded
    // ScheduledFuture.
    schduledThreadPool.schedule(runnable, delayMills, TimeUnit.MILLISECONDS);
  }

  public final void postDelayed(
      String message, Runnable runnable, long delay, TimeUnit timeUnit) {
    postDelayed(message, runnable, timeUnit.toMillis(delay));
  }

  public final ScheduledFuture<?> postDelayedAndGet(String message, Runnable runnable, long delay) {
    return schduledThreadPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
  }

  /**
   * This shutsdown the worker thread pools.
   */
  public void shutdown() {
    threadPool.shutdown();
  }
}
