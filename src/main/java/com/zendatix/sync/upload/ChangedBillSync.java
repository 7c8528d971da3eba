/*
 * Sync task for bill changes in z_changelogs. It keeps its window state in the same changedBill
 * fields of SyncStats that ChangedAllSaleBillSync uses, which is why BillSync resets them before
 * each pass. Pages are uploaded through BillSync.uploadBills, and a successful run purges old
 * allsalebill rows from z_changelogs.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class ChangedBillSync extends SyncTask {
    public ChangedBillSync(SyncStats context, String tag) {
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
        // Stores only the from bound as changedBillLast, which ChangedBillQuery reads as its to
        // value.
        this.context.changedBillLast = from;
    }

    @Override
    public void saveEnd(long end) {
        this.context.setChangedBillEnd(end);
        AppLogger.log(getLogType(), "[" + this.tag + "] Update next changed bill end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public void recordCount(int count, int size) {
        this.context.addChangedBill(count, size, 1);
    }

    @Override
    public boolean upload(JSONObject object) {
        // The payload is printed here and again inside uploadBills.
        System.out.println(object.toJSONString());
        return BillSync.uploadBills(this.context, object);
    }

    @Override
    public void commit() {
        this.context.logChangedBill();
    }

    @Override
    public void finish(boolean success) {
        if (success) {
            BillSync.deleteOldChanges();
        }
    }
}
