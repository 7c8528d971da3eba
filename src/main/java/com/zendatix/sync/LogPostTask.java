/*
 * Writes a message into one status-bar column on the UI thread; App.logToView queues it.
 */
package com.zendatix.sync;

final class LogPostTask
  implements Runnable
{
  private int field;
  private String message;
  
  LogPostTask(final int field, final String message) {
    this.field = field;
    this.message = message;
  }
  
  @Override
  public final void run() {
    App.statusPanel.setLabelText(this.field, this.message);
  }
}
