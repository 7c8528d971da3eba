/*
 * Periodic stock-side job. It refreshes the B_Category and Goods row counts in the summary, loads
 * stock info, uploads categories and goods, then runs one of two stock sync paths chosen by
 * syncStats.legacyStockCompleted. Each upload call receives SyncState.stockTask. Any exception is
 * printed, written to the stock log and the status bar, and stamps SyncState.stockErrorTime, which
 * StatusUpdateTask reports as Error for ten minutes.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.upload.BaseUploader;
import com.zendatix.sync.upload.CategorySync;
import com.zendatix.sync.upload.GoodsSyncStarter;
import com.zendatix.sync.upload.StockSync;

final class CategoryGoodsSyncTask
  extends PeriodicTask
{
  private SyncStarter owner;
  /**
   * Time budget in ms given by the owner; 30 s of it is held back at the start of each run.
   */
  private long deadline;
  
  CategoryGoodsSyncTask(final SyncStarter owner, final long deadline) {
    this.owner = owner;
    this.deadline = deadline;
  }
  
  @Override
  public final void run() {
    try {
      final long deadline = this.deadline - 30000L;
      final long currentTimeMillis = System.currentTimeMillis();

      // The summary is redrawn after each count so that the label updates as soon as each number
      // is known.
      App.syncStats.categoryUploaded = BaseUploader.countRows("B_Category");
      App.syncStats.showSummary();
      App.syncStats.goodsUploaded = BaseUploader.countRows("Goods");
      App.syncStats.showSummary();

      StockSync.loadStockInfo(App.syncStats);
      CategorySync.syncCategories(SyncState.stockTask, App.syncStats);
      GoodsSyncStarter.startGoodsSync(SyncState.stockTask, App.syncStats);

      if (App.syncStats.legacyStockCompleted == 1) {
        StockSync.syncStock(SyncState.stockTask, App.syncStats);
      }

      // Budget left after the uploads, with a floor of 60 s. For example, a deadline of 120000
      // becomes 90000; minus 40000 ms elapsed leaves 50000, which is raised to 60000.
      long remaining = deadline - (System.currentTimeMillis() - currentTimeMillis);
      if (remaining < 60000L) {
        remaining = 60000L;
      }
      // A flag of 1 runs syncStock and 0 runs syncStockByTime with the remaining budget; any other
      // value runs neither.
      if (App.syncStats.legacyStockCompleted == 0) {
        StockSync.syncStockByTime(SyncState.stockTask, App.syncStats, remaining);
      }
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      SyncState.stockErrorTime = System.currentTimeMillis();
      AppLogger.log(AppLogger.STOCK_LOG, ex.toString());
      App.logToView(1, ex.toString());
    }
  }
}
