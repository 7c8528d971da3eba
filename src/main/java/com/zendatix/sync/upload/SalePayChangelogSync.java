/*
 * Uploads sale-pay changes listed in z_changelogs. Paired with VcToPayChangelogQuery, it pages
 * through the log, posts each page through SalePaySync.upload and advances changedPayLast. After a
 * run with no failed upload it saves the latest time as the pay end.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

/** VcToPay变更日志同步 - 将变更的收款记录上传云端，并清理5天前的变更日志 */
public final class SalePayChangelogSync extends SyncTask {
    public SalePayChangelogSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public final int getLogType() {
        return AppLogger.SALE_LOG;
    }

    @Override
    public final String getTable() {
        return "z_changelogs";
    }

    /** z_changelogs表的时间字段名 */
    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public final void updateFilterRange(long value, long minimum) {
        // Called only after a successful upload. The page's highest log time becomes the upper
        // bound that VcToPayChangelogQuery.getToValue reads for the next page.
        this.context.changedPayLast = value;
    }

    @Override
    public final void saveEnd(long end) {
        this.context.setChangedPayEnd(end);
        AppLogger.log(AppLogger.SALE_LOG, "[" + this.tag + "] Update next changed sale pay end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public final void recordCount(int total, int size) {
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
        // Old logs are purged only when no upload failed in this run.
        if (successful) {
            SalePaySync.purgeOldLogs();
        }
    }
}
