package com.zendatix.sync;

final class LogPostTask
  implements Runnable
{
  private int level;
  private String message;
  
  LogPostTask(final int level, final String message) {
    this.level = level;
    this.message = message;
  }
  
  @Override
  public final void run() {
    App.statusPanel.setLabelText(this.level, this.message);
  }
}
