/*
 * Runs on the UI thread after the auto-start delay. It calls App.toggleSync only when sync is not
 * already running and both sqlserver.host and cloud.host are non-empty.
 */
package com.zendatix.sync;

final class AutoStartCheckTask
  implements Runnable
{
  private AutoStartThread thread;
  
   AutoStartCheckTask(final AutoStartThread thread) {
    this.thread = thread;
  }
  
  @Override
  public final void run() {
    if ("running".equalsIgnoreCase(App.status)) {
      return;
    }
    // Start only when both hosts are configured
    if (!this.thread.settings.getStringOrDefault("sqlserver.host", "").isEmpty()
        && !this.thread.settings.getStringOrDefault("cloud.host", "").isEmpty()) {
      App.toggleSync();
    }
  }
}
