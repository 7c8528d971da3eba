/*
 * Drives the running app's main window, with the tests run in name order so that each starts from
 * the state the one before left. The window opens, is hidden to the tray, logs lines and finally
 * exits. The class setup writes progress.ini and two log files first, so the summary label and the
 * log cleanup have known input. Exit comes last because it ends the app thread.
 */
package com.zendatix.sync;

import static com.zendatix.sync.AppHarness.*;
import static org.junit.Assert.*;

import com.zendatix.sync.log.AppLogger;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.nio.file.Files;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 16 and 17: the start, the window and tray, the logs and File > Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
    /**
     * Today's date as yyyy-MM-dd, the suffix of the daily log file names checked below.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @BeforeClass
    public static void start() throws Exception {
        stage();
        try (FileWriter progress = new FileWriter("progress.ini")) {
            // init.time is epoch millis, and the summary must show it back as 2026-01-02 03:04:05;
            // category.count 7 must appear as the uploaded rows and legacy.stock.completed 1 as
            // "backfill complete: yes".
            progress.write("init.time=" + Timestamp.valueOf("2026-01-02 03:04:05").getTime() + "\ncategory.count=7\nlegacy.stock.completed=1\n");
        }
        File old = new File("stock-log-2000-01-01.out");
        old.createNewFile();
        // Aged 15 days so that the start-up cleanup removes it, while sale-log-recent.out, just
        // created, is kept; test c checks both.
        old.setLastModified(System.currentTimeMillis() - 15L * 86400000L);
        new File("sale-log-recent.out").createNewFile();
        launch();
    }

    @Test
    public void a_startOpensTheMainWindowAndASecondStartEnds() throws Exception {
        // the status bar's first refresh waits for its initial delay of 10 s
        assertEquals("", status(2));
        // The uptime is matched as hours:minutes:seconds within the first minute, with 0 days.
        waitFor("uptime", () -> status(2).matches("00:00:\\d\\d up 0 days"), 15000);
        assertTrue(ui(() -> App.shell.getText()).contains("[ 1.0.0-b1 ]"));
        assertFalse(Security.getProperty("jdk.tls.disabledAlgorithms").isEmpty());
        assertNotNull(ui(() -> App.shell.getImage()));
        assertNotNull(ui(() -> App.trayItem.getImage()));
        assertTrue(ui(() -> App.shell.isVisible()));
        TabFolder tabs = ui(() -> find(App.shell, TabFolder.class, null));
        assertEquals("All Bill Stock Sale", ui(() -> {
            StringBuilder names = new StringBuilder();
            for (TabItem item : tabs.getItems()) {
                names.append(names.length() > 0 ? " " : "").append(item.getText());
            }
            return names.toString();
        }));
        assertNotNull(ui(() -> find(App.shell, Button.class, "Start")));
        waitFor("summary", () -> ui(() -> find(App.shell, Label.class, null).getText()).startsWith("First start: "), 5000);
        String summary = ui(() -> find(App.shell, Label.class, null).getText());
        assertTrue(summary, summary.startsWith("First start: 2026-01-02 03:04:05\n\nCategory: 0\n  uploaded: 7 rows, 0 queries, 0 chars\n"));
        assertTrue(summary, summary.contains("Stock: 0\n  backfill: 0 rows, 0 queries, 0 chars\n  backfill complete: yes\n"));
        waitFor("status Stop", () -> "Stop".equals(status(0)), 5000);

        // A second instance on the same class path must end within 60 s and print "Application had
        // start.".
        Process second = new ProcessBuilder("java", "-cp", System.getProperty("surefire.test.class.path"), "com.zendatix.sync.App")
                .redirectErrorStream(true).start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertTrue(new String(second.getInputStream().readAllBytes()).contains("Application had start."));
    }

    @Test
    public void b_closingHidesAndTheTrayIconTogglesTheWindow() {
        ui(() -> {
            // close() must hide the shell, not dispose it; each tray click then flips its
            // visibility.
            App.shell.close();
            return null;
        });
        assertFalse(ui(() -> App.shell.isDisposed() || App.shell.isVisible()));
        click(App.trayItem);
        waitFor("shown", () -> ui(() -> App.shell.isVisible()), 5000);
        click(App.trayItem);
        waitFor("hidden", () -> !ui(() -> App.shell.isVisible()), 5000);
        click(App.trayItem);
        waitFor("shown", () -> ui(() -> App.shell.isVisible()), 5000);
    }

    @Test
    public void c_logsGoToTheirFileTheirTabAndAll() throws Exception {
        assertFalse(new File("stock-log-2000-01-01.out").exists());
        assertTrue(new File("sale-log-recent.out").exists());
        // The stock line must reach the stock tab, the All tab and the dated stock file, but
        // neither the bill tab nor the common file; the bill line is only looked for in All.
        AppLogger.log(AppLogger.STOCK_LOG, "stock line");
        AppLogger.log(AppLogger.BILL_LOG, "bill line");
        waitFor("tabs", () -> ui(() -> App.stockLogText.getText().contains("stock line") && App.allLogText.getText().contains("bill line")), 5000);
        assertFalse(ui(() -> App.billLogText.getText().contains("stock line")));
        assertTrue(read("stock-log-" + TODAY + ".out").contains("stock line"));
        assertFalse(read("common-log-" + TODAY + ".out").contains("stock line"));
        assertTrue(read("common-log-" + TODAY + ".out").contains("========== Start up =========="));
    }

    @Test
    public void e_exitStopsTheRoundsAndEnds() throws Exception {
        // Starts the rounds before exiting, so the final loop proves that the exit stopped every
        // LoopThread.
        SyncState.starter.run();
        // Item 2 of the first menu is File > Exit; YES confirms it, and the app thread must end
        // within 90 s.
        MenuItem exit = ui(() -> App.shell.getMenuBar().getItem(0).getMenu().getItem(2));
        click(exit);
        assertEquals("Exit program now?", answer(SWT.YES));
        appThread.join(90000);
        assertFalse(appThread.isAlive());
        assertTrue(read("common-log-" + TODAY + ".out").contains("Confirm exit program!"));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t instanceof LoopThread && t.isAlive());
        }
    }

    /**
     * Reads the whole file with the platform default charset.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(name).toPath()));
    }
}
