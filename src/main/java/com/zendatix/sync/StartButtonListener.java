package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class StartButtonListener extends SelectionAdapter
{
  
  
  @Override
  public final void widgetSelected(final SelectionEvent selectionEvent) {
    AppLogger.log(0, "Click " + App.startButton.getText() + " button!");
    if ("running".equalsIgnoreCase(App.status)) {
      final MessageBox messageBox = new MessageBox(App.shell, 192);
      messageBox.setMessage("Stop synchronous task?");
      if (messageBox.open() != 64) {
        return;
      }
    }
    App.toggleSync();
  }
}
