/*
 * Sync task for sale changes in z_changelogs, writing to the sale log and routing uploads through
 * SaleSync.uploadSales. Unlike the bill change tasks, it persists its end and its counters itself
 * through iniStore, saving the file on each call. A successful run ends with
 * SaleSync.purgeOldLogs.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class ChangedSaleSync extends SyncTask {
    @Override
    public int getLogType() {
        return AppLogger.SALE_LOG;
    }

    public ChangedSaleSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public String getTable() {
        return "z_changelogs";
    }

    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public void updateFilterRange(long from, long to) {
        // Only the page's maximum, the from bound, is kept, in memory. The to bound is ignored and
        // nothing is persisted here.
        this.context.changedSaleLast = from;
    }

    @Override
    public void saveEnd(long end) {
        // The field and the changed.sale.end key are set together and saved at once, so the stored
        // end matches the one in memory.
        this.context.changedSaleEnd = end;
        this.context.iniStore.setLong("changed.sale.end", end);
        this.context.iniStore.save();
        AppLogger.log(getLogType(), "[" + this.tag + "] Update next changed sale end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public void recordCount(int count, int size) {
        // Count and size grow by each call's values and queries by one; calls with counts 100 then
        // 40 leave changedSaleCount 140 and changedSaleQueries 2. All three are written and saved
        // on every call.
        this.context.changedSaleCount += count;
        this.context.changedSaleBlockSize += size;
        this.context.changedSaleQueries++;
        this.context.iniStore.setInt("changed.sale.count", this.context.changedSaleCount);
        this.context.iniStore.setInt("changed.sale.block.size", this.context.changedSaleBlockSize);
        this.context.iniStore.setInt("changed.sale.queries", this.context.changedSaleQueries);
        this.context.iniStore.save();
    }

    @Override
    public boolean upload(JSONObject object) {
        return SaleSync.uploadSales(this.context, object);
    }

    @Override
    public void commit() {
        this.context.logChangedSale();
    }

    @Override
    public void finish(boolean success) {
        // Old logs are purged only after a successful run.
        if (success) {
            SaleSync.purgeOldLogs();
        }
    }
}
