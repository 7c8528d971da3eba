package com.zendatix.sync.upload;

import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.settings.SyncConfig;

public final class GoodsSyncStarter
{
  public static void startGoodsSync(PeriodicTask paramPeriodicTask, SyncStats paramSyncStats)
  {
    SyncConfig localSyncConfig = new SyncConfig("setting.ini");
    // Page size comes from sql.goods.top, default 500.
    int i = localSyncConfig.getInt("sql.goods.top", 500);
    // Start is set one day (86400000 ms) after now, so the first upper bound lies past any stored
    // time.
    paramSyncStats.goodsStart = (System.currentTimeMillis() + 86400000L);
    GoodsUpload localGoodsUpload = new GoodsUpload(paramSyncStats, "Goods");
    localGoodsUpload.runSync(paramPeriodicTask, new GoodsTimeFilter(GoodsUpload.getTimeColumn(), localGoodsUpload, i), null, -1L, "goods");
  }
}
