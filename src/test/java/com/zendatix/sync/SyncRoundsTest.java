/*
 * Runs the stock, bill and sale sync rounds one at a time on the test thread against seeded source
 * tables. It then checks what reached cloud.rows, progress.ini and the mark tables. Tests run in
 * name order on shared data: rows uploaded by one test stay in cloud.rows for the next, and later
 * tests delete sales that test c inserted. After each test the summed error times of the three
 * rounds must be 0, so any round failure a test does not clear fails that test.
 */
package com.zendatix.sync;

import static com.zendatix.sync.AppHarness.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.db.SyncDatabase;
import com.zendatix.sync.settings.SyncConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Label;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 11 to 15: the stock, bill and sale rounds against the stand-ins, run as the scheduler runs them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncRoundsTest {
    /**
     * Non-Latin names that come back unchanged only if the round converts the charset of the
     * stored text.
     */
    private static final String FOOD = "食品";
    private static final String CHIPS = "薯片";

    @BeforeClass
    public static void start() throws Exception {
        stage("category.lbname.charset.source=ISO-8859-1", "category.lbname.charset.target=UTF-8",
                "sql.stock.top=2", "sql.bill.top=2", "sql.sale.top=100");
        // Runs init.sql from the classpath first, so z_changelogs exists before the inserts. FOOD
        // is stored as its UTF-8 bytes read as ISO-8859-1, matching the staged charset pair. CHIPS
        // is stored as its GBK bytes read as windows-1251, with the Pm column comment naming a
        // Cyrillic collation. Test a expects both names back as they were. G3 has stock but no
        // Goods row.
        sql(new String(App.class.getResourceAsStream("/resources/init.sql").readAllBytes(), StandardCharsets.UTF_8),
                "COMMENT ON COLUMN Goods.Pm IS 'Cyrillic_General_CI_AS'",
                "INSERT INTO B_Category VALUES ('01','" + new String(FOOD.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
                        + "',NULL,'2026-12-01 10:00:00'), ('0101','Snacks','01','2026-12-02 10:00:00')",
                "INSERT INTO Goods VALUES ('G1','0101','" + new String(CHIPS.getBytes("GBK"), "windows-1251") + "','2026-12-03 10:00:00'),"
                        + " ('G2','0101','Nuts','2026-12-03 11:00:00')",
                "INSERT INTO Store VALUES ('S1','Main')",
                "INSERT INTO L_Stocks (Ckcode,Cpcode,Kcsl) VALUES ('S1','G1',10), ('S1','G2',5.5), ('S1','G3',1)",
                "INSERT INTO Posname VALUES ('P1','POS01','Front','S1')",
                "INSERT INTO Operator VALUES ('U1','Alice')",
                "INSERT INTO B_Paymode VALUES ('01','Cash')",
                "INSERT INTO B_business VALUES ('K1','Buyer Ltd')");
        launch();
    }

    @After
    public void noRoundFailed() {
        // Rounds record failures in these times, so a test that provokes one must reset it to 0
        // before it ends.
        assertEquals(0L, SyncState.billErrorTime + SyncState.stockErrorTime + SyncState.saleErrorTime);
    }

    /** Runs one round on this thread the way its loop thread runs it. */
    private static void run(PeriodicTask round) {
        // Fills all three task slots with the round and attaches a LoopThread that is never
        // started. It then runs the round on this thread, so the round has finished before any
        // assertion.
        SyncState.billTask = round;
        SyncState.stockTask = round;
        SyncState.saleTask = round;
        round.setThread(new LoopThread(round, null, 0L, 1000L));
        round.run();
    }

    private static String ago(long millis) {
        // whole seconds: SQL Server's datetime keeps 1/300 s, which the stand-in's H2 column does not
        return new Timestamp((System.currentTimeMillis() - millis) / 1000 * 1000).toString();
    }

    private static List<JSONObject> changes(String kind) {
        // Rows carrying LogID, which these tests treat as the ones sent from z_changelogs.
        return cloud.rows(kind).stream().filter(row -> row.containsKey("LogID")).collect(Collectors.toList());
    }

    private static JSONObject row(String kind, String key, String value) {
        // Throws NoSuchElementException when no row matches.
        return cloud.rows(kind).stream().filter(r -> value.equals(r.getString(key))).findFirst().get();
    }

    @Test
    public void a_stockRoundUploadsCategoriesGoodsAndStockThenItsChanges() throws Exception {
        // The first pass sends every category, good and stock row, including G3's stock, which has
        // no Goods row; goods.end becomes the newest goods letime, 11:00 on G2.
        run(new CategoryGoodsSyncTask(SyncState.starter, 180000L));
        assertEquals(2, cloud.rows("category").size());
        assertEquals(FOOD, row("category", "Lbcode", "01").getString("Lbname"));
        assertEquals(2, cloud.rows("goods").size());
        assertEquals(CHIPS, row("goods", "Cpcode", "G1").getString("Pm"));
        assertEquals(3, cloud.rows("stocks").size());
        assertEquals("Main", row("stocks", "Cpcode", "G2").getString("StoreName"));
        SyncConfig progress = new SyncConfig("progress.ini");
        assertEquals(Timestamp.valueOf("2026-12-03 11:00:00").getTime(), progress.getLong("goods.end", 0));
        assertEquals(1, progress.getInt("legacy.stock.completed", 0));
        assertEquals(3, progress.getInt("legacy.stock.count", 0));

        // G2's stock goes from 5.5 to 7, and two change rows are logged, one a minute old and one
        // six days old. Both are uploaded, so stocks grows from 3 to 5 while goods stays at 2, and
        // one stocks log row is left.
        sql("UPDATE L_Stocks SET Kcsl = 7 WHERE AutoId = 2",
                "INSERT INTO z_changelogs (LogTime,TableName,InsOrUpd,StrKey1,StrKey2,IntKey1) VALUES"
                        + " ('" + ago(60000) + "','stocks','U','S1','G2',2), ('" + ago(6 * 86400000L) + "','stocks','U','S1','G1',1)");
        run(new CategoryGoodsSyncTask(SyncState.starter, 180000L));
        assertEquals(2, cloud.rows("goods").size());
        assertEquals(2, changes("stocks").size());
        assertEquals(7, changes("stocks").stream().filter(r -> "G2".equals(r.getString("Cpcode"))).findFirst().get().getIntValue("Kcsl"));
        assertEquals(5, cloud.rows("stocks").size());
        assertEquals(1, count("select count(*) from z_changelogs where TableName = 'stocks'"));
        assertTrue(new SyncConfig("progress.ini").getLong("changed.stock.end", 0) > 0);
        waitFor("summary", () -> ui(() -> find(App.shell, Label.class, null).getText()).contains("changes: 2 rows, 1 queries"), 5000);
    }

    @Test
    public void b_billRoundUploadsChangedBillsAndTheBackfillWithItemsAndPayments() throws Exception {
        // Three bills and two change rows, B3 recent and B2 six days old. Both changes go up, for
        // 5 bill rows in all. B1 arrives with its POS name, operator, item category with its
        // parent, and payment name joined in. All three bills get marks, and one change row
        // remains.
        sql("INSERT INTO allSaleBill VALUES ('B1','2026-12-10 09:00:00','P1','U1'), ('B2','2026-12-11 09:00:00','P1','U1'),"
                        + " ('B3','2026-12-12 09:00:00','P1','U1')",
                "INSERT INTO allSaleItem VALUES ('B1','G1')",
                "INSERT INTO allSalePay VALUES ('B1','01')",
                "INSERT INTO z_changelogs (LogTime,TableName,InsOrUpd,StrKey1) VALUES"
                        + " ('" + ago(60000) + "','allsalebill','U','B3'), ('" + ago(6 * 86400000L) + "','allsalebill','U','B2')");
        run(new BillSyncTask(SyncState.starter, 180000L));
        assertEquals(Set.of("B2", "B3"), changes("allSaleBill").stream().map(r -> r.getString("foli")).collect(Collectors.toSet()));
        assertEquals(5, cloud.rows("allSaleBill").size());
        JSONObject b1 = row("allSaleBill", "foli", "B1");
        assertEquals("Front", b1.getString("PosName"));
        assertEquals("Alice", b1.getString("Ryname"));
        JSONObject item = b1.getJSONArray("allSaleItem").getJSONObject(0);
        assertEquals("Snacks", item.getString("category.Lbname"));
        assertEquals("01", item.getString("category.parentCategory.Lbcode"));
        assertEquals("Cash", b1.getJSONArray("allSalePay").getJSONObject(0).getString("PayName"));
        try (Connection marks = SyncDatabase.openConnection()) {
            assertEquals(3, SyncDatabase.countBills(marks));
        }
        assertEquals(1, new SyncConfig("progress.ini").getInt("legacy.bill.completed", 0));
        assertEquals(1, count("select count(*) from z_changelogs where TableName = 'allsalebill'"));
    }

    @Test
    public void c_saleRoundPagesEveryChangeOnceAndDeletesSalesGoneAtTheSource() throws Exception {
        StringBuilder sales = new StringBuilder("INSERT INTO BL_WholeSale VALUES ");
        StringBuilder changes = new StringBuilder("INSERT INTO z_changelogs (LogTime,TableName,InsOrUpd,StrKey1) VALUES ");
        // Creates W001 to W250, made (i + 48) hours ago, so W001 is 49 h old and W250 298 h old;
        // the date column takes the first 10 characters, yyyy-MM-dd. Each gets an insert change
        // logged (300 - i) s ago, so the log times are distinct and W250's is the newest at 50 s.
        for (int i = 1; i <= 250; i++) {
            String foli = String.format("W%03d", i);
            String created = ago((i + 48) * 3600000L);
            sales.append(i > 1 ? "," : "").append("('").append(foli).append("','").append(created).append("','")
                    .append(created, 0, 10).append("','P1','K1')");
            changes.append(i > 1 ? "," : "").append("('").append(ago((300 - i) * 1000L)).append("','wholesale','I','").append(foli).append("')");
        }
        sql(sales.toString(), changes.toString(), "INSERT INTO DT_WholeSale VALUES ('W001','G1')", "INSERT INTO L_VcToPay VALUES ('W001')",
                "INSERT INTO z_changelogs (LogTime,TableName,InsOrUpd,StrKey1) VALUES ('" + ago(1000) + "','vctopay','I','W001')");
        SyncConfig settings = new SyncConfig("setting.ini");
        run(new SaleSyncTask(SyncState.starter, 180000L, settings));
        // With sql.sale.top=100 the 250 changes need more than one query, yet each Foli must
        // arrive once; the 500 rows are those 250 changes plus 250 more.
        assertEquals(250, changes("wholeSale").size());
        assertEquals(250, changes("wholeSale").stream().map(r -> r.getString("Foli")).collect(Collectors.toSet()).size());
        assertEquals(500, cloud.rows("wholeSale").size());
        JSONObject w1 = changes("wholeSale").stream().filter(r -> "W001".equals(r.getString("Foli"))).findFirst().get();
        assertEquals("Buyer Ltd", w1.getString("KhName"));
        assertEquals("Snacks", w1.getJSONArray("wholeSaleItem").getJSONObject(0).getString("category.Lbname"));
        // W001's payment row goes inside the sale and also as its own vcToPay change.
        assertEquals(1, w1.getJSONArray("vcToPay").size());
        assertEquals("W001", changes("vcToPay").get(0).getString("Foli"));
        try (Connection marks = SyncDatabase.openConnection()) {
            assertEquals(250, SyncDatabase.countSales(marks));
        }

        // A sale deleted at the source must be removed from the cloud, leaving 249, and must lose
        // its mark.
        sql("DELETE FROM BL_WholeSale WHERE Foli = 'W250'");
        run(new SaleSyncTask(SyncState.starter, 180000L, settings));
        assertEquals(249, changes("wholeSale").size());
        assertTrue(cloud.rows("wholeSale").stream().noneMatch(r -> "W250".equals(r.getString("Foli"))));
        try (Connection marks = SyncDatabase.openConnection()) {
            assertEquals(249, SyncDatabase.countSales(marks));
        }
    }

    @Test
    public void d_oneLoginServesEveryUploadAndTheTitleNamesAccountAndDatabase() {
        // One login has served every round so far, and the title then shows [POS] [1234].
        assertEquals(1, cloud.logins());
        waitFor("title", () -> ui(() -> App.shell.getText()).contains("[POS] [1234]"), 5000);
    }

    @Test
    public void e_aPassThatFailsStillClosesItsConnection() throws Exception {
        // Renaming letime makes the category query fail. The error time is cleared for the @After
        // check and the column restored. No live tds-client thread may then remain, which shows
        // the failing pass still closed its connection.
        sql("ALTER TABLE B_Category ALTER COLUMN letime RENAME TO letime2");
        run(new CategoryGoodsSyncTask(SyncState.starter, 180000L));
        assertTrue(SyncState.stockErrorTime > 0);
        SyncState.stockErrorTime = 0;
        sql("ALTER TABLE B_Category ALTER COLUMN letime2 RENAME TO letime");
        waitFor("connections closed", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "tds-client".equals(t.getName()) && t.isAlive()), 5000);
    }

    @Test
    public void f_aSaleTheCloudFailsToDeleteKeepsItsMark() throws Exception {
        sql("DELETE FROM BL_WholeSale WHERE Foli = 'W249'");
        // With the cloud closed the delete cannot reach it, so W249 keeps its mark and the count
        // stays 249; @After also requires saleErrorTime to stay 0.
        cloud.close();
        run(new SaleSyncTask(SyncState.starter, 180000L, new SyncConfig("setting.ini")));
        try (Connection marks = SyncDatabase.openConnection()) {
            assertEquals(249, SyncDatabase.countSales(marks));
        }
    }
}
