/*
 * Launches the app with auto start, start-minimized and a stock interval of 1, then follows the
 * sync through one test. The sync must start by itself with the window hidden and ignore a second
 * AutoStartThread. When the bill round fails it must show Error in status(0) and the title. A
 * confirmed Pause click must stop it, and a further click must start it again. rounds() is the
 * gauge throughout: it reads 3 while the sync runs and 0 once it has stopped.
 */
package com.zendatix.sync;

import static com.zendatix.sync.AppHarness.*;
import static org.junit.Assert.*;

import com.zendatix.sync.settings.SyncConfig;

import org.eclipse.swt.SWT;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9 and 10, and min.on.start: the sync starts by itself, shows its status, pauses and starts again. */
public class AutoStartTest {

    @BeforeClass
    public static void start() throws Exception {
        stage("auto.start=1", "min.on.start=1", "sync.stock.interval=1");
        sql("INSERT INTO B_Category VALUES ('01','Food',NULL,'2026-12-01 10:00:00')");
        launch();
    }

    /**
     * Counts live LoopThread instances less one, so 3 means four live loop threads and 0 means
     * one.
     */
    private static long rounds() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof LoopThread && t.isAlive()).count() - 1;
    }

    @Test
    public void theSyncStartsOnceByItselfShowsErrorsPausesAndStartsAgain() throws Exception {
        assertFalse(ui(() -> App.shell.isVisible()));
        waitFor("auto start", () -> "running".equals(App.status), 15000);
        waitFor("Pause", () -> "Pause".equals(ui(() -> App.startButton.getText())), 5000);
        waitFor("category uploaded", () -> cloud.rows("category").size() == 1, 15000);
        assertEquals(3, rounds());

        // A second auto start while the rounds run; six seconds later the status and the thread
        // count must be unchanged.
        new AutoStartThread(new SyncConfig("setting.ini")).start();
        Thread.sleep(6000);
        assertEquals("running", App.status);
        assertEquals(3, rounds());

        // no z_changelogs table yet: the bill round fails, and the status blinks Error
        waitFor("Error", () -> "Error".equals(status(0)), 10000);
        assertTrue(ui(() -> App.shell.getText()).startsWith("S12 Data sync - Error"));

        // Clicking Pause asks for confirmation, and YES must bring rounds() down to 0.
        click(App.startButton);
        assertEquals("Stop synchronous task?", answer(SWT.YES));
        waitFor("Stop", () -> "Stop".equals(status(0)) && rounds() == 0, 30000);
        assertEquals("Start", ui(() -> App.startButton.getText()));
        waitFor("title", () -> ui(() -> App.shell.getText()).startsWith("S12 Data sync - Stop"), 5000);
        waitFor("enabled", () -> ui(() -> App.startButton.isEnabled()), 10000);

        click(App.startButton);
        waitFor("running again", () -> "running".equals(App.status) && rounds() == 3, 15000);
        waitFor("Pause", () -> "Pause".equals(ui(() -> App.startButton.getText())), 5000);
    }
}
