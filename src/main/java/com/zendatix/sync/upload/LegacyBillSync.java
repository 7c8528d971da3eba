/*
 * Sync task for the pass over allSaleBill filtered on xstime. After each page it moves and
 * persists legacy.bill.start and keeps running totals in iniStore. onComplete persists
 * legacy.bill.completed = 1. Uploads go through BillSync.uploadBills, and saveEnd does nothing.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class LegacyBillSync extends SyncTask {
    public LegacyBillSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public String getTable() {
        return "allSaleBill";
    }

    public static String getTimeColumn() {
        return "xstime";
    }

    @Override
    public void updateFilterRange(long from, long to) {
        // Here the to bound becomes the next start, unlike the change tasks that keep from; it is
        // saved to legacy.bill.start at once and logged.
        this.context.legacyBillStart = to;
        this.context.iniStore.setLong("legacy.bill.start", this.context.legacyBillStart);
        this.context.iniStore.save();
        AppLogger.log(getLogType(), "[" + this.tag + "]  Update next legacy bill start to " + dateFormat.format(new Date(this.context.legacyBillStart)));
    }

    public static long getZeroTime() {
        // Time zero, used by LegacyBillQuery as its fixed to value.
        return 0;
    }

    @Override
    public void saveEnd(long dataEnd) {
    }

    @Override
    public void onComplete() {
        this.context.legacyBillCompleted = 1;
        this.context.iniStore.setInt("legacy.bill.completed", this.context.legacyBillCompleted);
        this.context.iniStore.save();
    }

    @Override
    public void recordCount(int count, int size) {
        // Count and size accumulate and queries rises by one per call, with all three saved to
        // iniStore each time.
        this.context.legacyBillCount += count;
        this.context.legacyBillBlockSize += size;
        this.context.legacyBillQueries++;
        this.context.iniStore.setInt("legacy.bill.count", this.context.legacyBillCount);
        this.context.iniStore.setInt("legacy.bill.block.size", this.context.legacyBillBlockSize);
        this.context.iniStore.setInt("legacy.bill.queries", this.context.legacyBillQueries);
        this.context.iniStore.save();
    }

    @Override
    public boolean upload(JSONObject object) {
        return BillSync.uploadBills(this.context, object);
    }

    @Override
    public void commit() {
        this.context.logLegacyBill();
    }
}
