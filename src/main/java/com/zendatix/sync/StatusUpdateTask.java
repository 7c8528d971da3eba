/*
 * Loop-thread task, scheduled in App.main every 1 s after a 10 s delay, that refreshes the status
 * bar and title. Column 2 gets the uptime, column 0 the run state, and the title a Stop, Error or
 * Running suffix. Error wins over Running when any of the bill, stock or sale error timestamps is
 * less than ten minutes old.
 */
package com.zendatix.sync;

final class StatusUpdateTask extends PeriodicTask
{
  @Override
  public final void run() {
    // Uptime shown as hh:mm:ss plus whole days. For example, 90,061,000 ms shows "01:01:01 up 1
    // days".
    final long uptime = System.currentTimeMillis() - App.startTime;
    
    // Update uptime
    App.statusPanel.setLabelText(2, String.format("%02d", uptime % 86400000L / 3600000L) + ":" + 
            String.format("%02d", uptime % 3600000L / 60000L) + ":" + 
            String.format("%02d", uptime % 60000L / 1000L) + " up " + uptime / 86400000L + " days");
    
    // Any missing task counts as stopped.
    if (SyncState.billTask == null || SyncState.stockTask == null || SyncState.saleTask == null) {
      App.statusPanel.setLabelText(0, "Stop");
      App.updateTitle(" - Stop");
      return;
    }
    // An error within the last ten minutes marks the status as Error
    final long threshold = System.currentTimeMillis() - 600000L;
    // Blank the status on even seconds so it blinks
    if (System.currentTimeMillis() / 1000L % 2L == 0L) {
      App.statusPanel.setLabelText(0, "");
    }
    else if (SyncState.billErrorTime > threshold || SyncState.stockErrorTime > threshold || SyncState.saleErrorTime > threshold) {
      App.statusPanel.setLabelText(0, "Error");
    }
    else {
      App.statusPanel.setLabelText(0, "Running");
    }
    // The title follows the state on every tick, unlike the blinking status column.
    if (SyncState.billErrorTime > threshold || SyncState.stockErrorTime > threshold || SyncState.saleErrorTime > threshold) {
      App.updateTitle(" - Error");
    }
    else {
      App.updateTitle(" - Running");
    }
  }
}
