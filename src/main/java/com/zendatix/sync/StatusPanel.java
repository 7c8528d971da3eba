/*
 * Builds a row of bordered labels in a grid with one column per field and updates their text from
 * any thread. Construct it, set each column's width and grab with setColumnWidth, then call
 * createComposite, which creates the labels that setLabelText changes.
 */
package com.zendatix.sync;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The status bar: one bordered label per field, in a row. Widths are set before createComposite.
 */
public final class StatusPanel
{
  private Composite parent;
  private Font font;
  private Color background;
  private int[] widths;
  private boolean[] grabs;
  private Label[] labels;

  public StatusPanel(final Composite parent, final int fields, final Font font, final Color background) {
    this.parent = parent;
    this.font = font;
    this.background = background;
    // All three arrays have the field count, so an index outside 0 to fields-1 throws
    // ArrayIndexOutOfBoundsException.
    this.widths = new int[fields];
    this.grabs = new boolean[fields];
    this.labels = new Label[fields];
  }

  public final void setColumnWidth(final int index, final int width, final boolean grab) {
    this.widths[index] = width;
    this.grabs[index] = grab;
  }

  public final Composite createComposite() {
    final Composite composite = new Composite(this.parent, SWT.NONE);
    composite.setLayout(new GridLayout(this.labels.length, false));
    for (int i = 0; i < this.labels.length; ++i) {
      this.labels[i] = new Label(composite, SWT.BORDER);
      // Each label fills its cell across and is centred vertically. Only columns marked grab take
      // the spare width, and the others keep their width hint.
      final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, this.grabs[i], false, 1, 1);
      gridData.widthHint = this.widths[i];
      this.labels[i].setLayoutData(gridData);
      // A null font or background leaves the label's default.
      if (this.font != null) {
        this.labels[i].setFont(this.font);
      }
      if (this.background != null) {
        this.labels[i].setBackground(this.background);
      }
    }
    return composite;
  }

  /**
   * Callable from any thread: the label is changed on the UI thread.
   */
  public final void setLabelText(final int index, final String text) {
    Display.getDefault().asyncExec(new LabelTextTask(this.labels[index], text));
  }
}
