/*
 * Uploads stock changes found in z_changelogs as a SyncTask subclass. runSync pages through the
 * log, and each page goes to StockSync.uploadStock as an incremental, non-legacy upload. The
 * paging cursor and the saved end time live in the shared SyncStats.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

/**
 * 库存变更增量同步 - 扫描z_changelogs变更日志，将变更库存上传云端
 */
public final class ChangelogSync extends SyncTask {
    /**
     * The sale and sale-pay queries also use this name to qualify their z_changelogs columns.
     */
    public static final String TABLE_NAME = "z_changelogs";

    public ChangelogSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public final int getLogType() {
        return AppLogger.STOCK_LOG;
    }

    @Override
    public final String getTable() {
        return TABLE_NAME;
    }

    /** 变更日志表的时间字段名 */
    public static String getTimeColumn() {
        return "LogTime";
    }

    @Override
    public final void updateFilterRange(long value, long minimum) {
        // Only the page's highest filter value is kept. runSync calls this only after a successful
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
