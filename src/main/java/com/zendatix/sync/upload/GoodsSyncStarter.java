/*
 * Starts the goods pass. It reads the page size from sql.goods.top (default 500), sets goodsStart
 * one day (86400000 ms) ahead of now, and runs GoodsUpload.runSync through a GoodsTimeFilter on
 * leTime, with no child relations, -1 and reference "goods".
 */
package com.zendatix.sync.upload;

import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.settings.SyncConfig;

public final class GoodsSyncStarter
{
  public static void startGoodsSync(PeriodicTask task, SyncStats context)
  {
    SyncConfig settings = new SyncConfig("setting.ini");
    int pageSize = settings.getInt("sql.goods.top", 500);
    context.goodsStart = (System.currentTimeMillis() + 86400000L);
    GoodsUpload goodsUpload = new GoodsUpload(context, "Goods");
    goodsUpload.runSync(task, new GoodsTimeFilter(GoodsUpload.getTimeColumn(), goodsUpload, pageSize), null, -1L, "goods");
  }
}
