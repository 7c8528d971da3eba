/*
 * Base for the upload tasks. runSync holds the paging loop and calls the subclass hooks in a fixed
 * order for each page: upload, then recordCount on success, then commit, then updateFilterRange.
 * After the loop it calls saveEnd and then finish. The query object builds each page and reports
 * the page's lowest and highest filter values, which the subclass turns into the next range in the
 * shared SyncStats. A full-size page is followed by a three-second pause and another fetch.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.TaskScheduler;
import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.SyncConfig;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 同步任务基类 - 定义分页上传/增量扫描的通用流程
 *
 * 子类覆写：
 *   upload()          上传单页数据到云端
 *   commit()         打印进度摘要
 *   onComplete()     处理完成时的收尾操作
 *   updateFilterRange()  更新下一次查询的过滤范围
 *   recordCount()        记录本次查询的统计数据
 *   saveEnd()            保存最后扫描到的时间戳
 *   finish()         全部完成后的清理
 */
public abstract class SyncTask {
    /**
     * Shared stats and cursors; the query objects read them to build each range and the subclasses
     * write them.
     */
    SyncStats context;
    protected String tag;
    /**
     * Millisecond-precision format used for purge cutoffs and for end-time log messages.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public abstract void updateFilterRange(long value, long minimum);
    public abstract void saveEnd(long end);
    public void onComplete() {
    }
    public void finish(boolean successful) {
    }
    public abstract void recordCount(int total, int size);
    public abstract String getTable();
    public abstract void commit();

    public SyncTask(SyncStats context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Log channel for this task's messages; subclasses override it to write to the stock or sale
     * log.
     */
    public int getLogType() {
        return AppLogger.BILL_LOG;
    }

    /**
     * Pages through the table until a page is empty or shorter than getTop(), an upload fails, the
     * time limit passes, or the scheduler stops. A maxTimeMs of zero or less means no time limit.
     * The cursor advances only after a successful upload. The connection is closed on a failure too.
     */
    @SneakyThrows
    public final void runSync(PeriodicTask task, TimeRangeUploader query, List relations, long maxTimeMs, String reference) {
        Connection dbConnection = null;
        try {
            SyncConfig settings = new SyncConfig("setting.ini");
            long startTime = System.currentTimeMillis();
            boolean uploadOk = true;
            // Highest filter value seen across pages. It is raised before the upload, but saveEnd
            // uses it only when every upload in the run succeeded.
            long maxTimestamp = 0L;
            dbConnection = DbConnector.openConnection();
            int totalFetched = 0;
            int pageIndex = 1;
            while (TaskScheduler.enabled && task.isThreadRunning()) {
                if (maxTimeMs > 0L && System.currentTimeMillis() - startTime > maxTimeMs) {
                    // Example: a maxTimeMs of 90,000 is logged as 1m 30s.
                    AppLogger.log(this.getLogType(), "[" + this.tag + "]  Exit by limit time " + maxTimeMs / 1000L / 60L + "m " + maxTimeMs / 1000L % 60L + "s");
                    break;
                }
                System.out.println(pageIndex + " -------------------------------------------");
                JSONObject pageResult = query.fetchData(settings, dbConnection, this.getTable(), relations, reference);
                // A page without a data array ends the run without calling onComplete, so a legacy
                // sync is not marked finished.
                if (!pageResult.containsKey("data") || pageResult.getJSONArray("data") == null) {
                    this.recordCount(0, 0);
                    this.context.showSummary();
                    break;
                }
                JSONArray dataArray = pageResult.getJSONArray("data");
                int rowCount = dataArray.size();
                totalFetched += rowCount;
                if (rowCount == 0) {
                    this.onComplete();
                    this.recordCount(0, 0);
                    this.context.showSummary();
                    break;
                }
                // Without a lowest filter value, or with that value left at Long.MAX_VALUE, the
                // cursor has nothing to move to, so the loop stops before uploading.
                if (!pageResult.containsKey("minFilterValue")) {
                    System.out.println("break by min filter value not found");
                    break;
                }
                long minFilterVal;
                if ((minFilterVal = pageResult.getLongValue("minFilterValue")) == Long.MAX_VALUE) {
                    System.out.println("break by current page min filter unset");
                    break;
                }
                long maxFilterVal = pageResult.containsKey("maxFilterValue") ? pageResult.getLongValue("maxFilterValue") : 0L;
                if (maxFilterVal > maxTimestamp) {
                    maxTimestamp = maxFilterVal;
                }
                if (uploadOk = this.upload(pageResult)) {
                    this.recordCount(dataArray.size(), dataArray.toJSONString().length());
                }
                this.context.showSummary();
                AppLogger.log(this.getLogType(), "[" + this.tag + "] " + pageIndex + " >>> ");
                // commit runs even after a failed upload, so the progress summary is printed
                // before the loop breaks.
                this.commit();
                if (!uploadOk) {
                    break;
                }
                // The cursor moves only here, after a successful upload, so a failed page leaves
                // the range unchanged.
                this.updateFilterRange(maxFilterVal, minFilterVal);
                this.context.showSummary();
                // Example: with a getTop() of 100, a page of 100 rows waits three seconds and
                // fetches again, while a page of 40 rows calls onComplete and stops.
                if (rowCount >= query.getTop()) {
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e) {
                    }
                    ++pageIndex;
                    continue;
                }
                this.onComplete();
                break;
            }
            if (totalFetched == 0) {
                AppLogger.log(this.getLogType(), "[" + this.tag + "]  No date to upload.");
            } else if (uploadOk) {
                AppLogger.log(this.getLogType(), "[" + this.tag + "]  Upload " + totalFetched + " completed!");
            } else {
                AppLogger.log(this.getLogType(), "[" + this.tag + "]  Upload " + totalFetched + " failed!");
            }
            // The connection is closed before saveEnd and finish, so the purge work in finish
            // opens its own connection.
            dbConnection.close();
            // A stopped scheduler, a failed upload, or a run whose highest filter value is not
            // above 0 leaves the saved end unchanged.
            if (TaskScheduler.enabled && uploadOk && maxTimestamp > 0L) {
                this.saveEnd(maxTimestamp);
                this.context.showSummary();
            }
            this.finish(uploadOk);
        } catch (Throwable throwable) {
            try {
                if (dbConnection != null) {
                    dbConnection.close();
                }
            } catch (Exception e) {
            }
            // The original error is rethrown unchanged after the close, and a failure while
            // closing is ignored.
            throw throwable;
        }
    }

    public abstract boolean upload(JSONObject result);
}
