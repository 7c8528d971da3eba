/*
 * Handler for the Start/Pause button. It logs the click with the current label, asks for
 * confirmation only when sync is running and the click would stop it, then calls App.toggleSync.
 * Starting needs no confirmation.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class StartButtonListener extends SelectionAdapter
{
  
  
  @Override
  public final void widgetSelected(final SelectionEvent selectionEvent) {
    AppLogger.log(AppLogger.COMMON_LOG, "Click " + App.startButton.getText() + " button!");
    if ("running".equalsIgnoreCase(App.status)) {
      final MessageBox messageBox = new MessageBox(App.shell, SWT.YES | SWT.NO);
      messageBox.setMessage("Stop synchronous task?");
      if (messageBox.open() != SWT.YES) {
        return;
      }
    }
    App.toggleSync();
  }
}
