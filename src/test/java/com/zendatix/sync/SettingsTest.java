/*
 * Opens File > Setting... through its password prompt and checks the dialog against setting.ini,
 * the SQL connection test, table creation, the Windows start-up script, a failed cloud login and a
 * mark reset during a running sync. Tests run in name order and share state. Test b changes the
 * dialog password from the default 1234 to s3cret, which openSettings then types for every later
 * test. Test f puts the cloud password back to cloudpw so that test g can upload. Fields and
 * combos are found by position, so the index constants must follow the order in which the dialog
 * builds its controls.
 */
package com.zendatix.sync;

import static com.zendatix.sync.AppHarness.*;
import static org.junit.Assert.*;

import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.db.SyncDatabase;
import com.zendatix.sync.log.RsaCipher;
import com.zendatix.sync.settings.SyncConfig;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 8 and a failed cloud login: File > Setting... and its dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    /**
     * Positions of Text fields in the depth-first order nth() collects them, where index 0 is the
     * SQL host.
     */
    private static final int SQL_PASSWORD = 4;
    private static final int CLOUD_PASSWORD = 6;
    private static final int SETTING_PASSWORD = 9;

    @BeforeClass
    public static void start() throws Exception {
        stage();
        launch();
    }

    /** File > Setting..., the password typed and OK clicked; returns the prompt. */
    private static Shell prompt(String password) throws Exception {
        MenuItem setting = ui(() -> App.shell.getMenuBar().getItem(0).getMenu().getItem(0));
        click(setting);
        Shell prompt = shell("Password");
        type(ui(() -> find(prompt, Text.class, null)), password);
        click(ui(() -> find(prompt, Button.class, "OK")));
        // The prompt is returned even if it stays open, so a caller can read its error label and
        // try again.
        return prompt;
    }

    private static void type(Text field, String text) {
        // SWT widgets may only be touched on the UI thread, hence the ui(...) wrapper.
        ui(() -> {
            field.setText(text);
            return null;
        });
    }

    /** The index-th control of that type in the shell, in the order the dialog builds them. */
    private static <T> T nth(Shell shell, Class<T> type, int index) {
        return ui(() -> {
            java.util.List<T> found = new java.util.ArrayList<>();
            collect(shell, type, found);
            return found.get(index);
        });
    }

    private static <T> void collect(Composite root, Class<T> type, java.util.List<T> found) {
        // Walks children depth-first in creation order; a matching control is added but not
        // searched inside, so a matching Composite hides any match it contains.
        for (Control c : root.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Composite) {
                collect((Composite) c, type, found);
            }
        }
    }

    private static Text field(Shell settings, int index) {
        return nth(settings, Text.class, index);
    }

    private static Button button(Shell shell, String text) throws Exception {
        return ui(() -> find(shell, Button.class, text));
    }

    /**
     * A new SyncConfig on each call, so waitFor conditions poll setting.ini instead of holding one
     * snapshot.
     */
    private static SyncConfig saved() {
        return new SyncConfig("setting.ini");
    }

    @Test
    public void a_thePromptIgnoresBlankRefusesWrongAndAccepts1234() throws Exception {
        // A blank password must leave the prompt open with its error label still empty; only a
        // wrong one such as 0000 sets "Password error!".
        Shell prompt = prompt("   ");
        Label error = ui(() -> find(prompt, Label.class, ""));
        assertFalse(ui(() -> prompt.isDisposed()));
        type(ui(() -> find(prompt, Text.class, null)), "0000");
        click(button(prompt, "OK"));
        waitFor("error", () -> "Password error!".equals(ui(() -> error.getText())), 5000);
        click(button(prompt, "Cancel"));
        waitFor("closed", () -> ui(() -> prompt.isDisposed()), 5000);
        // After Cancel only the main shell may remain.
        assertEquals(1, (int) ui(() -> App.shell.getDisplay().getShells().length));

        // With no setting.password saved, 1234 opens the Setting dialog.
        prompt("1234");
        Shell settings = shell("Setting");
        assertEquals("Sql Server Cloud System", ui(() -> {
            TabFolder tabs = find(settings, TabFolder.class, null);
            return tabs.getItem(0).getText() + " " + tabs.getItem(1).getText() + " " + tabs.getItem(2).getText();
        }));
        click(button(settings, "Cancel"));
        waitFor("closed", () -> ui(() -> settings.isDisposed()), 5000);
    }

    @Test
    public void b_theDialogKeepsPasswordsEncryptedAndIntervalsInRange() throws Exception {
        prompt("1234");
        Shell settings = shell("Setting");
        assertEquals("127.0.0.1", ui(() -> field(settings, 0).getText()));
        // The SQL password is shown decrypted, although setting.ini stores it encrypted, as the
        // check after Apply shows.
        assertEquals("secret", ui(() -> field(settings, SQL_PASSWORD).getText()));
        type(field(settings, SETTING_PASSWORD), "s3cret");
        // Cancel must discard the typed dialog password, so setting.password stays unset.
        click(button(settings, "Cancel"));
        waitFor("closed", () -> ui(() -> settings.isDisposed()), 5000);
        assertNull(saved().getString("setting.password"));

        prompt("1234");
        Shell again = shell("Setting");
        type(field(again, SETTING_PASSWORD), "s3cret");
        Combo bill = nth(again, Combo.class, 0);
        Combo stock = nth(again, Combo.class, 2);
        // Typed values are cut to each combo's limit: 90 becomes 60 for the bill interval and 2000
        // becomes 1440 for the stock interval.
        ui(() -> {
            bill.setText("90");
            stock.setText("2000");
            return null;
        });
        assertEquals("60", ui(() -> bill.getText()));
        assertEquals("1440", ui(() -> stock.getText()));
        // A letter key must be refused by setting doit to false, while backspace must be let
        // through on all three interval combos.
        Event key = new Event();
        key.character = 'a';
        key.doit = true;
        ui(() -> {
            bill.notifyListeners(SWT.KeyDown, key);
            return null;
        });
        assertFalse(key.doit);
        for (Combo interval : new Combo[] {bill, nth(again, Combo.class, 1), stock}) {
            Event backspace = new Event();
            backspace.character = SWT.BS;
            backspace.doit = true;
            ui(() -> {
                interval.notifyListeners(SWT.KeyDown, backspace);
                return null;
            });
            assertTrue(backspace.doit);
        }
        // Checked in code and then clicked; Apply must then save min.on.start as 1.
        Button minimize = button(again, "Minimize the window on start");
        ui(() -> {
            minimize.setSelection(true);
            return null;
        });
        click(minimize);
        click(button(again, "Apply"));
        waitFor("saved", () -> saved().getString("setting.password") != null, 5000);
        SyncConfig config = saved();
        // 512 hex digits are 256 bytes of cipher text; RsaCipher.decrypt must give back the typed
        // s3cret, and the SQL password is stored encrypted too.
        assertTrue(config.getString("setting.password").matches("[0-9a-f]{512}"));
        assertEquals("s3cret", RsaCipher.decrypt(config.getString("setting.password")));
        assertEquals("secret", RsaCipher.decrypt(config.getString("sqlserver.password")));
        assertEquals("60", config.getString("sync.bill.interval"));
        assertEquals("1440", config.getString("sync.stock.interval"));
        assertEquals("1", config.getString("min.on.start"));
        click(button(again, "OK"));
        waitFor("closed", () -> ui(() -> again.isDisposed()), 5000);

        // Once s3cret is saved, 1234 is refused, and the same prompt then accepts s3cret and opens
        // the dialog.
        Shell refused = prompt("1234");
        waitFor("error", () -> "Password error!".equals(ui(() -> find(refused, Label.class, "Password error!").getText())), 5000);
        type(ui(() -> find(refused, Text.class, null)), "s3cret");
        click(button(refused, "OK"));
        click(button(shell("Setting"), "Cancel"));
    }

    @Test
    public void c_connectTestTellsSuccessOrFailureWithTheFieldsValues() throws Exception {
        Shell settings = openSettings();
        // Connect Test uses what the fields hold now, not what is saved. The typed wrong password
        // must fail with the server's login error, which also shows in status(1).
        click(button(settings, "Connect Test"));
        String success = answer(SWT.OK);
        assertTrue(success, success.startsWith("Connect sql server success.\nUse time: "));
        type(field(settings, SQL_PASSWORD), "wrong");
        click(button(settings, "Connect Test"));
        String failure = answer(SWT.OK);
        assertTrue(failure, failure.startsWith("Connect sql server failed. \nUnknown exception: \njava.sql.SQLException: Login failed for user 'sa'."));
        waitFor("status bar", () -> status(1).startsWith("Connect sql server failed."), 5000);
        // Cancel, not OK, so the wrong password typed above is not saved.
        click(button(settings, "Cancel"));
    }

    @Test
    public void d_createTableRunsInitSqlOnce() throws Exception {
        Shell settings = openSettings();
        // Creating the tables leaves z_changelogs empty; once the button is enabled again, a
        // second run must fail because the table already exists.
        click(button(settings, "Create table"));
        assertEquals("Create table success.", answer(SWT.OK));
        assertEquals(0, count("select count(*) from z_changelogs"));
        waitFor("enabled", () -> ui(() -> button(settings, "Create table").isEnabled()), 5000);
        click(button(settings, "Create table"));
        assertTrue(answer(SWT.OK).startsWith("Create table error. java.sql.SQLException: Table \"z_changelogs\" already exists"));
        click(button(settings, "Cancel"));
    }

    @Test
    public void e_autoStartWritesAndRemovesTheStartupScript() throws Exception {
        // The script goes to the current user's Windows Startup folder under APPDATA.
        File script = new File(System.getenv("APPDATA") + "\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\s12sync.bat");
        Shell settings = openSettings();
        click(button(settings, "Create auto start up to Windows"));
        assertEquals("Success.", answer(SWT.OK));
        String parent = new File(new File("").getAbsolutePath()).getParent();
        // The script switches to the drive of the working directory's parent, changes into that
        // parent and calls start-up.bat, with CRLF line ends; for a working directory of
        // C:\sync\run it reads C:, cd C:\sync, start-up.bat.
        assertEquals(parent.substring(0, 2) + "\r\ncd " + parent + "\r\nstart-up.bat\r\n", new String(Files.readAllBytes(script.toPath())));
        click(button(settings, "Remove auto start up"));
        assertEquals("Success.", answer(SWT.OK));
        assertFalse(script.exists());
        click(button(settings, "Cancel"));
    }

    @Test
    public void f_aFailedCloudLoginShowsInTheStatusBarAndTheLog() throws Exception {
        Shell settings = openSettings();
        // OK saves the bad cloud password encrypted as custom.password. The next upload must then
        // return false, report "Wrong phone or password" in status(1), log "Service token is null"
        // and leave the cloud's login count at 0.
        type(field(settings, CLOUD_PASSWORD), "bad");
        click(button(settings, "OK"));
        waitFor("saved", () -> "bad".equals(RsaCipher.decrypt(saved().getString("custom.password"))), 5000);
        assertFalse(CloudClient.upload("/api/s12dw/category/saveOrUpdate", "{\"data\":[]}"));
        waitFor("status bar", () -> status(1).equals("Cloud service: Wrong phone or password"), 5000);
        assertTrue(ui(() -> App.allLogText.getText()).contains("Service token is null"));
        assertEquals(0, cloud.logins());
        Shell again = openSettings();
        // Restores the cloud password so that test g can log in and upload.
        type(field(again, CLOUD_PASSWORD), "cloudpw");
        click(button(again, "OK"));
        waitFor("saved", () -> "cloudpw".equals(RsaCipher.decrypt(saved().getString("custom.password"))), 5000);
    }

    @Test
    public void g_resetDeletesTheMarksAndUploadsEverythingAgainWhileTheSyncGoesOn() throws Exception {
        // One category and one bill, so a single upload pass gives one cloud row of each.
        sql("INSERT INTO B_Category VALUES ('01','Food',NULL,'2026-12-01 10:00:00')",
                "INSERT INTO allSaleBill VALUES ('B1','2026-12-10 09:00:00','P1','U1')");
        click(App.startButton);
        waitFor("first upload", () -> cloud.rows("category").size() == 1 && cloud.rows("allSaleBill").size() == 1, 30000);
        waitFor("bill marked", () -> marks() == 1, 10000);
        Shell settings = openSettings();
        // Reset asks YES or NO and then reports success. The running sync must upload both rows
        // again, so the cloud then holds two of each, and mark the bill again, while staying
        // running with the button still on Pause.
        click(button(settings, "Reset"));
        assertEquals("Reset all marks? All data will re-upload.", answer(SWT.YES));
        assertEquals("All marks reset.", answer(SWT.OK));
        waitFor("second upload", () -> cloud.rows("category").size() == 2 && cloud.rows("allSaleBill").size() == 2, 30000);
        waitFor("bill marked again", () -> marks() == 1, 10000);
        assertEquals("running", App.status);
        assertEquals("Pause", ui(() -> App.startButton.getText()));
        click(button(settings, "Cancel"));
    }

    private static int marks() {
        try (Connection marks = SyncDatabase.openConnection()) {
            return SyncDatabase.countBills(marks);
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so marks() needs no throws clause and fits
            // inside the waitFor conditions.
            throw new AssertionError(e);
        }
    }

    private static Shell openSettings() throws Exception {
        // s3cret is the dialog password saved by test b, so every test that opens the dialog this
        // way must run after it.
        prompt("s3cret");
        return shell("Setting");
    }
}
