/*
 * Appends a message to one of the four log tabs on the UI thread, choosing the Text by matching
 * target against AppLogger's channel constants.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;

import org.eclipse.swt.widgets.Text;

final class LogAppendTask
  implements Runnable
{
  private int target;
  private String text;
  
  LogAppendTask(final int tab, final String text) {
    this.target = tab;
    this.text = text;
  }
  
  @Override
  public final void run() {
    Text text = null;
    if (this.target == AppLogger.COMMON_LOG) {
      text = App.allLogText;
    }
    else if (this.target == AppLogger.BILL_LOG) {
      text = App.billLogText;
    }
    else if (this.target == AppLogger.STOCK_LOG) {
      text = App.stockLogText;
    }
    else if (this.target == AppLogger.SALE_LOG) {
      text = App.saleLogText;
    }
    // Drop the oldest lines while the log exceeds 128 KiB
    String content = text.getText();
    while (content.length() > 131072) {
      final int index = content.indexOf(text.getLineDelimiter());
      if (index == -1) {
        break;
      }
      content = content.substring(index + text.getLineDelimiter().length());
      text.setText(content);
    }
    text.append(this.text);
  }
}
