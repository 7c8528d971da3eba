/*
 * Uploads pay changes from z_changelogs_vctopay, and startSync runs it only when that table
 * exists. Pages are posted through SalePaySync.upload. A successful run saves the latest log time
 * as the pay end and purges old vctopay rows from z_changelogs.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

/** VcToPay收款同步任务 - 扫描z_changelogs_vctopay表，将收款数据上传云端 */
public final class VcToPaySync extends SyncTask {
    public VcToPaySync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public final int getLogType() {
        return AppLogger.SALE_LOG;
    }

    @Override
    public final String getTable() {
        return "z_changelogs_vctopay";
    }

    /** z_changelogs_vctopay表的时间列名 */
    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public final void updateFilterRange(long value, long minimum) {
        // Called only after a successful upload. The page's highest log time becomes the to value
        // that VcToPayQuery reads for the next page.
        this.context.changedPayLast = value;
    }

    @Override
    public final void saveEnd(long end) {
        this.context.setChangedPayEnd(end);
        AppLogger.log(AppLogger.SALE_LOG, "[" + this.tag + "] Update next changed sale pay end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public final void recordCount(int total, int size) {
        // Adds the page's row count and JSON length to the shared pay counters, the same counters
        // SalePayChangelogSync uses.
        this.context.addChangedPay(total, size, 1);
    }

    @Override
    public final boolean upload(JSONObject result) {
        System.out.println(result.toJSONString());
        return SalePaySync.upload(result);
    }

    @Override
    public final void commit() {
        this.context.logChangedPay();
    }

    @Override
    public final void finish(boolean successful) {
        if (successful) {
            SalePaySync.purgeOldLogs();
        }
    }
}
