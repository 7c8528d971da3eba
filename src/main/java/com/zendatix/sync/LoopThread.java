/*
 * Thread that runs one task over and over. It waits initialDelay, then alternates running the task
 * and sleeping one period until stopLoop clears running or the thread is interrupted, and finally
 * runs the optional onExit callback. Long periods are split into 2 s sleeps so a stop takes effect
 * within about 2 s. TaskScheduler.shutdown reads nextRunTime to decide how long to wait and
 * finished to see which loops have ended. Exceptions from the task are printed and the loop
 * carries on.
 */
package com.zendatix.sync;

public final class LoopThread extends Thread {
  /**
   * Volatile because the scheduler writes it from another thread while this loop reads it.
   */
  private volatile boolean running = true;
  private volatile boolean finished = false;
  private long interval = 1000L;
  private long repeatCount = 1L;
  private long remainder = 0L;
  private long nextRunTime = 0L;
  protected Runnable task=null ;
  private Runnable onExit=null;
  private long initialDelay = 1000L;

  public LoopThread(final PeriodicTask task, final Runnable onExit, final long initialDelay, final long period) {
    this.task = task;
    this.onExit = onExit;
    this.initialDelay = initialDelay;
    // A period up to 2000 ms is one sleep. For example, 5500 gives interval 2000, repeatCount 2
    // and remainder 1500.
    if (period <= 2000L) {
      this.interval = period;
      this.repeatCount = 1L;
      return;
    }
    // Long periods are slept in 2 s slices, then the remainder, so a stop request is noticed
    // quickly
    this.interval = 2000L;
    this.repeatCount = period / this.interval;
    this.remainder = period % this.interval;
  }
  
  @Override
  public final void run() {
    try {
      this.nextRunTime = System.currentTimeMillis() + this.initialDelay;
      Thread.sleep(this.initialDelay);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    while (this.running && !this.isInterrupted()) {
      try {
        this.nextRunTime = System.currentTimeMillis() + this.initialDelay;
        this.task.run();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        for (int i = 0; i < this.repeatCount && this.running; ++i) {
          this.nextRunTime = System.currentTimeMillis() + this.interval;
          Thread.sleep(this.interval);
        }
        // The remainder sleep is skipped once a stop has been requested.
        if (this.running) {
          Thread.sleep(this.remainder);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Set before onExit runs, so shutdown can count this thread as done while onExit is still
    // running.
    this.finished = true;
    if (this.onExit != null) {
      this.onExit.run();
    }
    System.out.println("Thread " + Thread.currentThread().getId() + " end");
  }
  
  protected final void stopLoop() {
    this.running = false;
  }
  
  public final boolean isRunning() {
    return this.running;
  }
  
  protected final boolean isFinished() {
    return this.finished;
  }
  
  protected final long getNextRunTime() {
    return this.nextRunTime;
  }
}
