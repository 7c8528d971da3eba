/*
 * After a stop, polls up to ten times at 500 ms and leaves early once all three sync task
 * references are non-null. It then re-enables the Start button on the UI thread, so the wait is at
 * most about 5 s.
 */
package com.zendatix.sync;

import org.eclipse.swt.widgets.Display;

final class StartupEnableThread extends Thread
{
  @Override
  public final void run() {
    for (int i = 0; i < 10; ++i) {
      if (SyncState.billTask != null && SyncState.stockTask != null && SyncState.saleTask != null) {
        break;
      }
      try {
        Thread.sleep(500L);
      }
      catch (Exception ex) {}
    }
    Display.getDefault().asyncExec(new EnableButtonTask(this));
  }
}
