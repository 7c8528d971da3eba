/*
 * Uploads sales to the cloud and keeps a local mark for each uploaded bill number (Foli).
 * syncChangedSales pages through changed bills in z_changelogs, and syncLegacySales pages through
 * BL_WholeSale itself. Both share the handlers list and post pages through uploadSales, which
 * marks each Foli locally after a successful upload. cleanupDeletedSales later compares those
 * marks with BL_WholeSale, one year at a time, and asks the cloud to delete bills that no longer
 * exist in the source.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.db.SyncDatabase;
import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.SyncConfig;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 销售数据上传同步专项
 * 业务逻辑：将本地零售记录上传云端，并在上传后记录上传标记
 * 清理已删除记录：将源库中已不存在的已上传记录从云端删除
 */
public final class SaleSync {
    /**
     * The two relation queries that both sale syncs pass to runSync; the list is built once in the
     * static block and shared.
     */
    private static List handlers;
    private static SimpleDateFormat dateFormat;

    static {
        handlers = new ArrayList();
        handlers.add(new WholeSaleItemQuery());
        handlers.add(new WholeSaleVcToPayQuery());
        // The time part is fixed at 00:00:00, so the window bounds in cleanupDeletedSales are cut
        // to the start of their day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    }

    /** 同步变更的销售记录 */
    public static void syncChangedSales(PeriodicTask task, SyncStats context) {
        SyncConfig cfg = new SyncConfig("setting.ini");
        int pageSize = cfg.getInt("sql.sale.top", 100);
        ChangedSaleSync changedTask = new ChangedSaleSync(context, "Sale [M]");
        SaleQuery changedQuery = new SaleQuery(ChangedSaleSync.getTimeColumn(), changedTask, pageSize);
        // Sets the from value one day (86,400,000 ms) past now and starts the to value at the
        // saved sale end. The run then has no time limit.
        context.changedSaleStart = System.currentTimeMillis() + 86400000L;
        context.changedSaleLast = context.changedSaleEnd;
        changedTask.runSync(task, changedQuery, handlers, -1L, "sale");
    }

    /** 同步遗留销售数据，可限制运行时长 */
    public static void syncLegacySales(PeriodicTask task, SyncStats context, long maxDurationMs) {
        SyncConfig cfg = new SyncConfig("setting.ini");
        int pageSize = cfg.getInt("sql.sale.top", 100);
        LegacySaleSync legacyTask = new LegacySaleSync(context, "Sale [L]");
        WholeSaleQuery legacyQuery = new WholeSaleQuery(LegacySaleSync.getTimeColumn(), legacyTask, pageSize);
        // A maxDurationMs of zero or less lets the run go on until pages run out or an upload
        // fails.
        legacyTask.runSync(task, legacyQuery, handlers, maxDurationMs, "sale");
    }

    /**
     * 上传销售数据到云端，并在本地数据库中逐条记录上传标记。
     */
    @SneakyThrows
    public static boolean uploadSales(SyncStats context, JSONObject payload) {
        String jsonStr = payload.toJSONString();
        System.out.println(jsonStr);
        AppLogger.write(AppLogger.SALE_LOG, jsonStr + "\n");
        // On failure nothing is marked locally, and the caller's runSync stops without moving its
        // cursor.
        boolean ok = CloudClient.upload("/api/s12dw/wholeSale/saveOrUpdate", jsonStr);
        if (!ok) {
            AppLogger.log(AppLogger.SALE_LOG, "Upload sale failed");
            return false;
        }
        JSONArray dataList = payload.getJSONArray("data");
        List uploadedIds = new ArrayList();
        try (Connection sqliteConn = SyncDatabase.openConnection()) {
            for (int i = 0; i < dataList.size(); ++i) {
                String foli = dataList.getJSONObject(i).getString("Foli");
                uploadedIds.add(foli);
                // crtime and Jhdate are cast to Timestamp, so the page must carry them as
                // Timestamp objects. A missing key is stored as 0.
                Timestamp createTime = dataList.getJSONObject(i).containsKey("crtime") ? (Timestamp) dataList.getJSONObject(i).get("crtime") : null;
                Timestamp saleDate = dataList.getJSONObject(i).containsKey("Jhdate") ? (Timestamp) dataList.getJSONObject(i).get("Jhdate") : null;
                // A Foli that is already marked is skipped, so uploading a bill again does not add
                // a duplicate mark.
                if (SyncDatabase.hasSale(sqliteConn, foli)) continue;
                SyncDatabase.insertSale(sqliteConn, foli, createTime == null ? 0L : createTime.getTime(), saleDate == null ? 0L : saleDate.getTime());
            }
            // The uploaded count is read back from the local store rather than incremented, so it
            // stays equal to the number of marks.
            context.saleUploaded = SyncDatabase.countSales(sqliteConn);
        }
        AppLogger.write(AppLogger.SALE_LOG, "sale codes: " + uploadedIds.toString() + "\n");
        return true;
    }

    public static void loadCounts(SyncStats context) throws ClassNotFoundException, SQLException {
        // saleTotal counts every row in BL_WholeSale and saleUploaded counts every local mark;
        // cleanupDeletedSales compares the two.
        context.saleTotal = BaseUploader.countRows("BL_WholeSale");
        Connection sqliteConn = SyncDatabase.openConnection();
        context.saleUploaded = SyncDatabase.countSales(sqliteConn);
        sqliteConn.close();
        context.showSummary();
    }

    /**
     * 清理已删除的销售记录：按年份窗口比较本地已上传记录与BL_WholeSale中实际存在的单号，
     * 将已删除的单号从云端及本地记录中移除。
     */
    @SneakyThrows
    public static void cleanupDeletedSales(SyncStats context, SyncConfig cfg) {
        SaleSync.loadCounts(context);
        // More marks than source rows means some uploaded bills were deleted; otherwise there is
        // nothing to clean.
        if (context.saleUploaded <= context.saleTotal) return;
        // One window is 365 days (31,536,000,000 ms), and the first window covers the 365 days up
        // to now.
        long yearMs = 31536000000L;
        long windowEnd = System.currentTimeMillis();
        long windowStart = windowEnd - yearMs;
        // The walk moves back one year at a time. It stops when a bound falls below zero, when a
        // window has no marks, or once the counts agree.
        while (windowEnd >= 0L && windowStart >= 0L) {
            Connection dbConn = SyncDatabase.openConnection();
            List markedFolis = SyncDatabase.findSalesBetween(dbConn, windowEnd, windowStart);
            dbConn.close();
            if (markedFolis.isEmpty()) break;
            String upperDate = dateFormat.format(new Date(windowEnd));
            String lowerDate = dateFormat.format(new Date(windowStart));
            Connection rawConn;
            Statement rawStmt = (rawConn = DbConnector.openConnection()).createStatement();
            List sourceFolis = new ArrayList();
            // Bills whose Jhdate lies between the day-cut bounds count as still present. Marks
            // left after removeAll have no matching source bill in the window.
            ResultSet rs = rawStmt.executeQuery("select Foli from BL_WholeSale where Jhdate <= '" + upperDate + "'" + " and Jhdate >= '" + lowerDate + "'");
            while (rs != null && rs.next()) {
                sourceFolis.add(rs.getString("Foli"));
            }
            rs.close();
            rawStmt.close();
            rawConn.close();
            markedFolis.removeAll(sourceFolis);
            if (!markedFolis.isEmpty()) {
                // Only the marks of sales that the cloud deleted are removed; the rest are
                // tried again in a later round.
                List deletedFolis = new ArrayList();
                Iterator iterator = markedFolis.iterator();
                while (iterator.hasNext()) {
                    String foli = (String) iterator.next();
                    JSONObject deleteRequest = new JSONObject();
                    deleteRequest.put("foli", foli);
                    deleteRequest.put("merchantCode", cfg.getString("merchant.code"));
                    boolean ok = CloudClient.upload("/api/s12dw/wholeSale/delete", deleteRequest.toJSONString());
                    System.out.println(deleteRequest.toJSONString());
                    if (!ok) {
                        AppLogger.log(AppLogger.SALE_LOG, "upload sale failed");
                        // The first failed delete ends the loop, but marks already deleted in the
                        // cloud are still removed below.
                        break;
                    }
                    AppLogger.log(AppLogger.SALE_LOG, "delete " + foli);
                    deletedFolis.add(foli);
                }
                Connection sqliteConn = SyncDatabase.openConnection();
                SyncDatabase.deleteSales(sqliteConn, deletedFolis);
                sqliteConn.close();
            }
            SaleSync.loadCounts(context);
            if (context.saleUploaded <= context.saleTotal) return;
            // Example: after the window from now-365d to now, windowEnd becomes now-365d and
            // windowStart becomes now-730d.
            windowStart = (windowEnd -= yearMs) - yearMs;
        }
    }

    /** 清理z_changelogs中超过5天的WholeSale类型的变更记录 */
    public static void purgeOldLogs() {
        try {
            String threshold = SyncTask.dateFormat.format(new Date(System.currentTimeMillis() - 432000000L));
            try (Connection dbConn = DbConnector.openConnection(); Statement stmt = dbConn.createStatement()) {
                // Same five-day cutoff as SalePaySync.purgeOldLogs, limited to wholesale rows.
                // Errors are printed and swallowed.
                stmt.execute("delete from z_changelogs where LogTime < '" + threshold + "' and TableName = 'wholesale'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
