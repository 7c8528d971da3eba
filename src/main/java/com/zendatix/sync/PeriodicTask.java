/*
 * Base class for tasks run by LoopThread. TaskScheduler.schedule links each task to its thread,
 * and isThreadRunning needs that link to be set first.
 */
package com.zendatix.sync;

public abstract class PeriodicTask
  implements Runnable
{
  private LoopThread thread;
  
  public final void setThread(final LoopThread thread) {
    this.thread = thread;
  }
  
  public final boolean isThreadRunning() {
    return this.thread.isRunning();
  }
}
