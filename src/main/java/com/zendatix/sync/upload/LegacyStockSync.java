/*
 * Uploads the whole L_Stocks table in pages and saves its cursor, counters and completion flag to
 * iniStore after each step, so an interrupted run resumes where it stopped. The cursor runs from
 * legacyStockStart up to Long.MAX_VALUE through LegacyStockQuery. Pages go to
 * StockSync.uploadStock marked as legacy.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.log.AppLogger;

/**
 * 遗留库存全量同步 - 将L_Stocks历史库存数据上传云端
 */
public final class LegacyStockSync extends SyncTask {
    public LegacyStockSync(SyncStats context, String tag) {
        super(context, tag);
    }

    @Override
    public final int getLogType() {
        return AppLogger.STOCK_LOG;
    }

    @Override
    public final String getTable() {
        return "L_Stocks";
    }

    /** 遗留库存表的ID字段名 */
    public static String getIdColumn() {
        return "AutoId";
    }

    @Override
    public final void updateFilterRange(long value, long minimum) {
        // The page's highest value becomes the next start and is saved at once, so a restart skips
        // pages already uploaded.
        this.context.legacyStockStart = value;
        this.context.iniStore.setLong("legacy.stock.start", value);
        this.context.iniStore.save();
        AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "]  Update next legacy stock start to " + this.context.legacyStockStart);
    }

    /** 返回最大上限值 */
    public static long getMaxValue() {
        return Long.MAX_VALUE;
    }

    @Override
    public final void saveEnd(long end) {
        // 不记录结束时间
    }

    @Override
    public final void onComplete() {
        // runSync calls this on an empty page or on a page shorter than the page size. The flag is
        // saved so the finished state survives restarts.
        this.context.legacyStockCompleted = 1;
        this.context.iniStore.setInt("legacy.stock.completed", 1);
        this.context.iniStore.save();
    }

    /**
     * Counters accumulate across runs and are saved every page; size is the character length
     * of the page's JSON.
     */
    @Override
    public final void recordCount(int total, int size) {
        this.context.legacyStockCount += total;
        this.context.legacyStockBlockSize += size;
        // runSync also calls this with zeros on an empty page, which still adds one to the saved
        // query count.
        this.context.legacyStockQueries++;
        this.context.iniStore.setInt("legacy.stock.count", this.context.legacyStockCount);
        this.context.iniStore.setInt("legacy.stock.block.size", this.context.legacyStockBlockSize);
        this.context.iniStore.setInt("legacy.stock.queries", this.context.legacyStockQueries);
        this.context.iniStore.save();
    }

    @Override
    public final boolean upload(JSONObject result) {
        // Only the first page, while the saved start is still 0, is flagged as the first upload.
        boolean firstUpload = this.context.legacyStockStart == 0L;
        System.out.println(result.toJSONString());
        return StockSync.uploadStock(result, true, firstUpload);
    }

    @Override
    public final void commit() {
        this.context.logLegacyStock();
    }
}
