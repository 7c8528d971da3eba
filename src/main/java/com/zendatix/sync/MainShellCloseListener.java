/*
 * Turns the window's close button into hiding: doit=false vetoes the close and the shell is made
 * invisible.
 */
package com.zendatix.sync;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

final class MainShellCloseListener extends ShellAdapter
{
  
  
  @Override
  public final void shellClosed(final ShellEvent shellEvent) {
    shellEvent.doit = false;
    App.shell.setVisible(false);
  }
}
