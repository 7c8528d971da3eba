package com.zendatix.sync;

import org.eclipse.swt.widgets.Label;

/**
 * Sets a label's text on the UI thread, for the status bar and the summary.
 */
final class LabelTextTask
  implements Runnable
{
  private Label label;
  private String text;

  LabelTextTask(final Label label, final String text) {
    this.label = label;
    this.text = text;
  }

  @Override
  public final void run() {
    if (!this.label.isDisposed()) {
      this.label.setText(this.text);
    }
  }
}
