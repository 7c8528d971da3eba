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

      App.syncManager.categoryUploaded = BaseUploader.countRows("B_Category");
      App.syncManager.showSummary();
      App.syncManager.goodsUploaded = BaseUploader.countRows("Goods");
      App.syncManager.showSummary();

      StockSync.loadStockInfo(App.syncManager);
      CategorySync.syncCategories(SyncState.stockTask, App.syncManager);
      GoodsSyncStarter.startGoodsSync(SyncState.stockTask, App.syncManager);

      if (App.syncManager.legacyStockCompleted == 1) {
        StockSync.syncStock(SyncState.stockTask, App.syncManager);
      }

      long remaining = deadline - (System.currentTimeMillis() - currentTimeMillis);
      if (remaining < 60000L) {
        remaining = 60000L;
      }
      if (App.syncManager.legacyStockCompleted == 0) {
        StockSync.syncStockByTime(SyncState.stockTask, App.syncManager, remaining);
      }
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      SyncState.stockErrorTime = System.currentTimeMillis();
      AppLogger.log(2, ex.toString());
      App.logToView(1, ex.toString());
    }
  }
}
