/*
 * Uploads stock changes listed in z_changelogs_stocks. runSync pages through the table and posts
 * each page to StockSync.uploadStock as an incremental upload. When the run succeeds, the latest
 * log time is saved as the stock end.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

/**
 * 库存变更增量同步 - 扫描z_changelogs_stocks表
 */
public final class StockChangelogSync extends SyncTask {

    public StockChangelogSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public final int getLogType() {
        return AppLogger.STOCK_LOG;
    }

    @Override
    public final String getTable() {
        return "z_changelogs_stocks";
    }

    /** z_changelogs_stocks表的时间列名 */
    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public final void updateFilterRange(long value, long minimum) {
        // Only the page's highest value is kept. runSync calls this only after a successful
        // upload, so changedStockLast never moves past a page that failed.
        this.context.changedStockLast = value;
    }

    @Override
    public final void saveEnd(long end) {
        this.context.setChangedStockEnd(end);
        AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "] Update next changed stock end to " + dateFormat.format(new Date(end)));
    }

    @Override
    public final void recordCount(int total, int size) {
        this.context.addChangedStock(total, size, 1);
    }

    @Override
    public final boolean upload(JSONObject result) {
        System.out.println(result.toJSONString());
        return StockSync.uploadStock(result, false, false);
    }

    @Override
    public final void commit() {
        this.context.logChangedStock();
    }

    @Override
    public final void finish(boolean successful) {
        if (successful) {
            // Changelog cleanup runs only when no page upload failed in the run.
            StockSync.cleanChangelog();
        }
    }
}
