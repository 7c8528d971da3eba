/*
 * Relabels the Start button to Pause on the UI thread once StartTask has all three sync tasks
 * scheduled.
 */
package com.zendatix.sync;

final class PauseLabelTask
  implements Runnable
{
  private StartTask thread;
  
   PauseLabelTask(final StartTask thread) {
    this.thread = thread;
  }
  
  @Override
  public final void run() {
    App.startButton.setText("Pause");
  }
}
