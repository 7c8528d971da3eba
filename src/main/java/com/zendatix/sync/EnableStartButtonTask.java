/*
 * Re-enables the Start button on the UI thread after StartTask has run the starter, whether or not
 * all the tasks were created.
 */
package com.zendatix.sync;

final class EnableStartButtonTask
  implements Runnable
{
  private StartTask thread;
  
   EnableStartButtonTask(final StartTask thread) {
    this.thread = thread;
  }
  
  @Override
  public final void run() {
    App.startButton.setEnabled(true);
  }
}
