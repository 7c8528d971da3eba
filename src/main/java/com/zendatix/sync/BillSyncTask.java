/*
 * Runs one bill round: it loads the totals, uploads changed bills, and then, while the bill
 * backfill is not marked complete, gives the backfill the time left in the round. Any exception is
 * printed, logged and shown, and its time is stored in SyncState.billErrorTime.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.upload.BillSync;

final class BillSyncTask
  extends PeriodicTask
{
  private SyncStarter owner;
  private long deadline;

  BillSyncTask(final SyncStarter owner, final long deadline) {
    this.owner = owner;
    this.deadline = deadline;
  }

  @Override
  public final void run() {
    try {
      final long deadline = this.deadline - 30000L;
      final long currentTimeMillis = System.currentTimeMillis();
      BillSync.initBillSync(App.syncStats);
      BillSync.syncBills(SyncState.billTask, App.syncStats);
      // This is the time left in the round, never below 60000 ms. With a 180000 ms interval the
      // start is 150000, and after 100000 ms spent it gives 50000, which is raised to 60000.
      long remaining = deadline - (System.currentTimeMillis() - currentTimeMillis);
      if (remaining < 60000L) {
        remaining = 60000L;
      }
      if (App.syncStats.legacyBillCompleted == 0) {
        BillSync.syncLegacyBills(SyncState.billTask, App.syncStats, remaining);
      }
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      SyncState.billErrorTime = System.currentTimeMillis();
      AppLogger.log(AppLogger.BILL_LOG, ex.toString());
      App.logToView(1, ex.toString());
    }
  }
}
