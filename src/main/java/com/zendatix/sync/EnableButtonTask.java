/*
 * Re-enables the Start button on the UI thread when StartupEnableThread has finished waiting after
 * a stop.
 */
package com.zendatix.sync;

final class EnableButtonTask
  implements Runnable
{
  private StartupEnableThread thread;
  
   EnableButtonTask(final StartupEnableThread thread) {
    this.thread = thread;
  }
  
  @Override
  public final void run() {
    App.startButton.setEnabled(true);
  }
}
