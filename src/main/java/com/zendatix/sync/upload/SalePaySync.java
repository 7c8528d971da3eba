/*
 * Runs the sale-pay sync and holds its shared helpers. startSync first runs VcToPaySync over
 * z_changelogs_vctopay when that table exists, then always runs SalePayChangelogSync over
 * z_changelogs. Both tasks post pages through upload, and after a run with no failed upload both
 * purge old vctopay log rows through purgeOldLogs.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.log.AppLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

/**
 * 销售收款同步 - 上传零售记录的付款明细到云端(表L_VcToPay)
 */
public final class SalePaySync {
    /**
     * Cached result of the table check: -1 until a check succeeds, then 1 or 0 for the rest of the
     * process.
     */
    private static int tableChecked = -1;

    /**
     * 若存在z_changelogs_vctopay表则先同步该表，再同步z_changelogs中的收款变更日志。
     */
    public static void startSync(PeriodicTask task, SyncStats context) {
        if (hasVcToPayTable() == 1) {
            VcToPaySync vcToSyncTask = new VcToPaySync(context, "Sale pay");
            VcToPayQuery vcQueryStrategy = new VcToPayQuery(VcToPaySync.getTimeColumn(), vcToSyncTask);
            // Sets the from value one day (86,400,000 ms) past now and starts the to value at the
            // saved pay end.
            context.changedPayStart = System.currentTimeMillis() + 86400000L;
            context.changedPayLast = context.changedPayEnd;
            vcToSyncTask.runSync(task, vcQueryStrategy, null, -1L, "vctopay");
        }
        SalePayChangelogSync changelogSyncTask = new SalePayChangelogSync(context, "Sale pay");
        VcToPayChangelogQuery changelogQueryStrategy = new VcToPayChangelogQuery(SalePayChangelogSync.getTimeColumn(), changelogSyncTask);
        // Reset again so the changelog pass does not start from where the first pass's paging left
        // changedPayLast.
        context.changedPayStart = System.currentTimeMillis() + 86400000L;
        context.changedPayLast = context.changedPayEnd;
        changelogSyncTask.runSync(task, changelogQueryStrategy, null, -1L, "vctopay");
    }

    public static boolean upload(JSONObject payload) {
        String jsonText = payload.toJSONString();
        System.out.println(jsonText);
        AppLogger.write(AppLogger.SALE_LOG, jsonText + "\n");
        // A false result makes the calling runSync stop paging and skip saving the end time.
        boolean ok = CloudClient.upload("/api/s12dw/vcToPay/saveOrUpdate", payload.toJSONString());
        if (!ok) {
            AppLogger.log(AppLogger.SALE_LOG, "upload sale pay failed");
            return false;
        }
        return true;
    }

    /**
     * 检查数据库中是否存在z_changelogs_vctopay表。
     * 缓存检查结果，避免重复查询系统表。
     * @return 1=存在, 0=不存在, -1=检查失败
     */
    private static int hasVcToPayTable() {
        // A failed check leaves the cache at -1, so the next call queries sysobjects again.
        // Meanwhile startSync treats -1 as a missing table.
        if (tableChecked >= 0) {
            return tableChecked;
        }
        try (Connection dbConn = DbConnector.openConnection(); Statement stmt = dbConn.createStatement()) {
            ResultSet rs = stmt.executeQuery("SELECT * FROM sysobjects " + " WHERE name= 'z_changelogs_vctopay'");
            tableChecked = rs.next() ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableChecked;
    }

    /** 清理z_changelogs中超过5天的收款变更记录 */
    public static void purgeOldLogs() {
        try {
            // 432,000,000 ms is five days, and the cutoff uses SyncTask's millisecond format.
            // Errors are printed and swallowed, so a purge error does not reach the caller.
            String threshold = SyncTask.dateFormat.format(new Date(System.currentTimeMillis() - 432000000L));
            try (Connection dbConn = DbConnector.openConnection(); Statement stmt = dbConn.createStatement()) {
                stmt.execute("delete from z_changelogs where LogTime < '" + threshold + "' and TableName='vctopay'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
