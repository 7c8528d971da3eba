/*
 * Runs SyncState.starter off the UI thread. Only when all three sync tasks are then non-null does
 * it mark status running and relabel the button; the button is re-enabled either way.
 */
package com.zendatix.sync;

import org.eclipse.swt.widgets.Display;

final class StartTask extends Thread
{
  @Override
  public final void run() {
    SyncState.starter.run();
    if (SyncState.billTask != null && SyncState.stockTask != null && SyncState.saleTask != null) {
      App.status = "running";
      Display.getDefault().asyncExec(new PauseLabelTask(this));
    }
    Display.getDefault().asyncExec(new EnableStartButtonTask(this));
  }
}
