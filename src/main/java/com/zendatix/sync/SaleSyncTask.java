/*
 * Runs one sale round: it loads the counts, uploads changed sales and payments, and backfills
 * older sales with the time left while that backfill is not complete. It then runs the
 * deleted-sale cleanup with the round's settings. An exception skips the rest of the round and is
 * printed, logged and shown, and its time is stored in SyncState.saleErrorTime.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.upload.SalePaySync;
import com.zendatix.sync.upload.SaleSync;

final class SaleSyncTask
  extends PeriodicTask
{
  private SyncStarter owner;
  private long deadline;
  private SyncConfig settings;
  
  SaleSyncTask(final SyncStarter owner, final long deadline, final SyncConfig settings) {
    this.owner = owner;
    this.deadline = deadline;
    this.settings = settings;
  }
  
  @Override
  public final void run() {
    try {
      final long deadline = this.deadline - 30000L;
      final long currentTimeMillis = System.currentTimeMillis();
      SaleSync.loadCounts(App.syncStats);
      SaleSync.syncChangedSales(SyncState.saleTask, App.syncStats);
      SalePaySync.startSync(SyncState.stockTask, App.syncStats);
      // This is the interval less a 30000 ms margin and the time already spent, raised to 60000 ms
      // when it falls below that.
      long remaining = deadline - (System.currentTimeMillis() - currentTimeMillis);
      if (remaining < 60000L) {
        remaining = 60000L;
      }
      if (App.syncStats.legacySaleCompleted == 0) {
        SaleSync.syncLegacySales(SyncState.saleTask, App.syncStats, remaining);
      }
      SaleSync.cleanupDeletedSales(App.syncStats, this.settings);
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      SyncState.saleErrorTime = System.currentTimeMillis();
      AppLogger.log(AppLogger.SALE_LOG, ex.toString());
      App.logToView(1, ex.toString());
    }
  }
}
