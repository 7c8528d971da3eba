/*
 * Background thread that sleeps 5 s and then posts AutoStartCheckTask to the UI thread with
 * asyncExec; that task reads the settings field kept here.
 */
package com.zendatix.sync;

import com.zendatix.sync.settings.SyncConfig;

import org.eclipse.swt.widgets.Display;

final class AutoStartThread extends Thread
{
  final SyncConfig settings;
  
   AutoStartThread(final SyncConfig settings) {
    super();
    this.settings = settings;
  }
  
  @Override
  public final void run() {
    try {
      Thread.sleep(5000L);
    }
    catch (Exception ex) {}
    Display.getDefault().asyncExec(new AutoStartCheckTask(this));
  }
}
