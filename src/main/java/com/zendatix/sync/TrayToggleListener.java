/*
 * Clicking the tray icon toggles the main window's visibility; this is how the window comes back
 * after it is closed or started minimized.
 */
package com.zendatix.sync;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class TrayToggleListener extends SelectionAdapter
{
  
  
  @Override
  public final void widgetSelected(final SelectionEvent selectionEvent) {
    super.widgetSelected(selectionEvent);
    if (App.shell.getVisible()) {
      App.shell.setVisible(false);
    }
    else {
      App.shell.setVisible(true);
    }
  }
}
