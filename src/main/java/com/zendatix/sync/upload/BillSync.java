/*
 * Drives bill uploads: syncBills runs the change-log passes and syncLegacyBills runs a pass over
 * allSaleBill, each pairing a SyncTask subclass with a TimeRangeUploader and the shared item and
 * payment child relations. Those tasks call back into uploadBills, which posts the JSON to the
 * cloud and records each uploaded bill code in the local sync database so the uploaded count can
 * be shown. Old change-log rows are purged after successful change passes, and the existence of
 * z_changelogs_allsalebill is looked up once and cached.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BillSync {
    /**
     * Child relations passed to all three bill passes: allSaleItem and allSalePay.
     */
    private static List queries;
    /**
     * Cached result of hasAllSaleChangeTable: -1 not yet known, 0 table absent, 1 present.
     */
    private static int tableState;
    static {
        BillSync.queries = new ArrayList();
        BillSync.queries.add(new AllSaleItemQuery());
        BillSync.queries.add(new AllSalePayQuery());
        BillSync.tableState = -1;
    }

    public static void syncBills(final PeriodicTask periodic, final SyncStats context) {
        // Read from setting.ini on each call; without the sql.bill.top key the top value is 100.
        int queryTop = new SyncConfig("setting.ini").getInt("sql.bill.top", 100);
        // The z_changelogs_allsalebill pass runs only when that table exists, and always before
        // the z_changelogs pass, which runs on every call.
        if (hasAllSaleChangeTable() == 1) {
            ChangedAllSaleBillSync sync = new ChangedAllSaleBillSync(context, "Bill [M]");
            AllSaleBillChangeQuery changedAllSaleQuery = new AllSaleBillChangeQuery(ChangedAllSaleBillSync.getTimeColumn(), sync, queryTop);
            // The window start is set one day (86400000 ms) past now and the other bound is reset
            // to the saved changedBillEnd; the query reads these as its from and to values.
            context.changedBillStart = System.currentTimeMillis() + 86400000L;
            context.changedBillLast = context.changedBillEnd;
            sync.runSync(periodic, changedAllSaleQuery, BillSync.queries, -1, "sale");
        }

        ChangedBillSync changedBillSync = new ChangedBillSync(context, "Bill [M]");
        ChangedBillQuery changedQuery = new ChangedBillQuery(ChangedBillSync.getTimeColumn(), changedBillSync, queryTop);
        // Reset again because the first pass moves changedBillLast through updateFilterRange and
        // may have saved a new changedBillEnd.
        context.changedBillStart = System.currentTimeMillis() + 86400000L;
        context.changedBillLast = context.changedBillEnd;
        changedBillSync.runSync(periodic, changedQuery, BillSync.queries, -1, "sale");
    }

    public static void syncLegacyBills(final PeriodicTask periodic, final SyncStats context, final long maxTimeStart) {
        int queryTop = new SyncConfig("setting.ini").getInt("sql.bill.top", 100);
        LegacyBillSync legacySync = new LegacyBillSync(context, "Bill [L]");
        LegacyBillQuery legacyBillQuery = new LegacyBillQuery(LegacyBillSync.getTimeColumn(), legacySync, queryTop);
        // maxTimeStart is handed to runSync here, where the change passes pass -1.
        legacySync.runSync(periodic, legacyBillQuery, BillSync.queries, maxTimeStart, "sale");
    }

    @SneakyThrows
    public static boolean uploadBills(final SyncStats context, final JSONObject uploadObject) {
        // The whole payload is printed and written to the bill log before the upload is tried.
        final String billItems = uploadObject.toJSONString();
        System.out.println(billItems);
        AppLogger.write(AppLogger.BILL_LOG, billItems + "\n");
        // On a failed upload nothing is recorded locally, so these bills are not counted as
        // uploaded.
        if (!CloudClient.upload("/api/s12dw/allSaleBill/saveOrUpdate", billItems)) {
            AppLogger.log(AppLogger.BILL_LOG, "Upload bill failed");
            return false;
        }
        // Each data element needs a foli string and an xstime that is a java.sql.Timestamp, since
        // the cast throws ClassCastException for any other type; bills already in the local store
        // are not inserted again.
        final JSONArray uploadedData = uploadObject.getJSONArray("data");
        final List<String> codes = new ArrayList<String>();
        try (final Connection conn = SyncDatabase.openConnection()) {
            for (int i = 0; i < uploadedData.size(); ++i) {
                final String billCode = uploadedData.getJSONObject(i).getString("foli");
                codes.add(billCode);
                final Timestamp xstime = (Timestamp) uploadedData.getJSONObject(i).get("xstime");
                if (!SyncDatabase.hasBill(conn, billCode)) {
                    SyncDatabase.insertBill(conn, billCode, xstime.getTime());
                }
            }
            // Recounted from the local store rather than incremented, so repeated bill codes
            // skipped above do not inflate the count.
            context.billUploaded = SyncDatabase.countBills(conn);
        }
        AppLogger.write(AppLogger.BILL_LOG, "bill codes: " + codes.toString() + "\n");
        return true;
    }

    /**
     * Fills billTotal with the allSaleBill row count and billUploaded from the local store, then
     * shows the summary.
     */
    public static void initBillSync(final SyncStats context) throws ClassNotFoundException, SQLException {
        context.billTotal = BaseUploader.countRows("allSaleBill");
        final Connection conn = SyncDatabase.openConnection();
        context.billUploaded = SyncDatabase.countBills(conn);
        conn.close();
        context.showSummary();
    }

    public static void deleteOldAllSaleChanges() {
        try {
            // Keeps the last five days (432000000 ms) of change rows, comparing LogTime against
            // the formatted cutoff string.
            final Date date = new Date(System.currentTimeMillis() - 432000000L);
            final String ts = SyncTask.dateFormat.format(date);
            try (final Connection conn = DbConnector.openConnection(); final Statement stmt = conn.createStatement()) {
                stmt.execute("delete from z_changelogs_allsalebill where LogTime < '" + ts + "'");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int hasAllSaleChangeTable() {
        // A known answer is returned without a database round trip.
        if (BillSync.tableState >= 0) {
            return BillSync.tableState;
        }
        try {
            try (final Connection conn = DbConnector.openConnection(); final Statement stmt = conn.createStatement()) {
                final ResultSet rs = stmt.executeQuery("SELECT * FROM sysobjects  WHERE name= 'z_changelogs_allsalebill'");
                if (rs.next()) {
                    BillSync.tableState = 1;
                } else {
                    BillSync.tableState = 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return BillSync.tableState;
    }

    public static void deleteOldChanges() {
        try {
            final Date date = new Date(System.currentTimeMillis() - 432000000L);
            final String ts = SyncTask.dateFormat.format(date);
            try (final Connection conn = DbConnector.openConnection(); final Statement stmt = conn.createStatement()) {
                // Same five-day cutoff, limited to allsalebill rows because z_changelogs is also
                // the table of the sale change pass.
                stmt.execute("delete from z_changelogs where LogTime < '" + ts + "' and TableName = 'allsalebill'");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
