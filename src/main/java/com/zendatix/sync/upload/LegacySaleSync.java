/*
 * Sync task for the pass over BL_WholeSale filtered on crtime, logging to the sale log and
 * uploading through SaleSync.uploadSales. After each page the to bound becomes the persisted
 * legacy.sale.start, and running totals are saved to iniStore. onComplete persists
 * legacy.sale.completed = 1, and saveEnd does nothing.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class LegacySaleSync extends SyncTask {
    @Override
    public int getLogType() {
        return AppLogger.SALE_LOG;
    }

    public LegacySaleSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public String getTable() {
        return "BL_WholeSale";
    }

    public static String getTimeColumn() {
        return "crtime";
    }

    @Override
    public void updateFilterRange(long from, long to) {
        // The to bound, not from, becomes the next start; updateFilterRange(500, 300) sets
        // legacySaleStart to 300, which WholeSaleQuery then reads as its from value.
        this.context.legacySaleStart = to;
        this.context.iniStore.setLong("legacy.sale.start", this.context.legacySaleStart);
        this.context.iniStore.save();
        AppLogger.log(getLogType(), "[" + this.tag + "]  Update next legacy sale start to " + dateFormat.format(new Date(this.context.legacySaleStart)));
    }

    public static long getZeroTime() {
        // Always 0; WholeSaleQuery formats it as the fixed to value of the window.
        return 0;
    }

    @Override
    public void saveEnd(long dataEnd) {
    }

    @Override
    public void onComplete() {
        this.context.legacySaleCompleted = 1;
        this.context.iniStore.setInt("legacy.sale.completed", this.context.legacySaleCompleted);
        this.context.iniStore.save();
    }

    @Override
    public void recordCount(int count, int size) {
        // Totals grow per call; counts of 50 and 20 leave legacySaleCount 70 and legacySaleQueries
        // 2, each saved after its call.
        this.context.legacySaleCount += count;
        this.context.legacySaleBlockSize += size;
        this.context.legacySaleQueries++;
        this.context.iniStore.setInt("legacy.sale.count", this.context.legacySaleCount);
        this.context.iniStore.setInt("legacy.sale.block.size", this.context.legacySaleBlockSize);
        this.context.iniStore.setInt("legacy.sale.queries", this.context.legacySaleQueries);
        this.context.iniStore.save();
    }

    @Override
    public boolean upload(JSONObject object) {
        return SaleSync.uploadSales(this.context, object);
    }

    @Override
    public void commit() {
        this.context.logLegacySale();
    }
}
