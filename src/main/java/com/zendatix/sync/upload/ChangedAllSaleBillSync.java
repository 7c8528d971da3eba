/*
 * Sync task for the z_changelogs_allsalebill change table. It keeps the moving window bound and
 * the saved end in the shared SyncStats and counts each page. It uploads through
 * BillSync.uploadBills and, after a successful run, purges change rows older than five days.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class ChangedAllSaleBillSync extends SyncTask {
    public ChangedAllSaleBillSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public String getTable() {
        return "z_changelogs_allsalebill";
    }

    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public void updateFilterRange(long from, long to) {
        this.context.changedBillLast = from;
    }

    @Override
    public void saveEnd(long end) {
        // Stored through setChangedBillEnd, then the new end is logged in formatted form.
        this.context.setChangedBillEnd(end);
        AppLogger.log(getLogType(), "[" + this.tag + "] Update next changed bill end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public void recordCount(int count, int size) {
        this.context.addChangedBill(count, size, 1);
    }

    @Override
    public boolean upload(JSONObject object) {
        return BillSync.uploadBills(this.context, object);
    }

    @Override
    public void commit() {
        this.context.logChangedBill();
    }

    @Override
    public void finish(boolean success) {
        // Purging happens only when the run reports success.
        if (success) {
            BillSync.deleteOldAllSaleChanges();
        }
    }
}
