package com.zendatix.sync;

import com.zendatix.sync.settings.SyncConfig;

/**
 * Creates the bill, stock and sale rounds with the intervals of setting.ini (minutes, default 3)
 * and schedules each at its interval, which is also its deadline.
 */
public final class SyncStarter
{
  public final void run() {
    final SyncConfig settings = new SyncConfig("setting.ini");
    final long billInterval = settings.getInt("sync.bill.interval", 3) * 60000L;
    final long stockInterval = settings.getInt("sync.stock.interval", 3) * 60000L;
    final long saleInterval = settings.getInt("sync.sale.interval", 3) * 60000L;
    SyncState.billTask = new BillSyncTask(this, billInterval);
    SyncState.stockTask = new CategoryGoodsSyncTask(this, stockInterval);
    SyncState.saleTask = new SaleSyncTask(this, saleInterval, settings);
    TaskScheduler.schedule(SyncState.billTask, new RoundExitTask(SyncState.billTask), 1000L, billInterval);
    TaskScheduler.schedule(SyncState.stockTask, new RoundExitTask(SyncState.stockTask), 1000L, stockInterval);
    TaskScheduler.schedule(SyncState.saleTask, new RoundExitTask(SyncState.saleTask), 1000L, saleInterval);
  }
}
