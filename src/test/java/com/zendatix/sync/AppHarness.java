package com.zendatix.sync;

import com.zendatix.sync.log.RsaCipher;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import stubs.cloud.CloudStub;
import stubs.sqlserver.TdsServer;

/**
 * Runs the program as its README starts it, in the test's working directory (target/run, one JVM
 * per test class), against the two stand-ins of stubs/ on 127.0.0.1, and drives its window.
 */
public final class AppHarness {
    public static final String PHONE = "13800001234";
    public static TdsServer sql;
    public static CloudStub cloud;
    public static Thread appThread;

    /** Empties the working directory, starts the stand-ins and writes setting.ini pointing at them. */
    public static void stage(String... settings) throws Exception {
        for (File f : new File(".").getAbsoluteFile().listFiles()) {
            f.delete();
        }
        sql = new TdsServer(0, "POS", "sa", "secret");
        sql.runScript(new InputStreamReader(AppHarness.class.getResourceAsStream("/stubs/sqlserver/pos.sql"), StandardCharsets.UTF_8));
        cloud = new CloudStub(0, PHONE, "cloudpw");
        try (FileWriter w = new FileWriter("setting.ini")) {
            w.write("sqlserver.host=127.0.0.1\nsqlserver.port=" + sql.getPort() + "\nsqlserver.database=POS\nsqlserver.user=sa\n"
                    + "sqlserver.password=" + RsaCipher.encrypt("secret") + "\ncloud.host=http://127.0.0.1:" + cloud.getPort() + "\n"
                    + "custom.code=" + PHONE + "\ncustom.password=" + RsaCipher.encrypt("cloudpw") + "\nmerchant.code=M001\nauto.start=0\n");
            for (String s : settings) {
                w.write(s + "\n");
            }
        }
    }

    /** Starts App.main on its own thread and waits for the window. */
    public static void launch() {
        appThread = new Thread(() -> App.main(new String[0]), "app");
        appThread.start();
        waitFor("main window", () -> App.statusPanel != null && App.shell != null, 20000);
        ui(() -> App.shell.getSize());
    }

    public static <T> T ui(Callable<T> call) {
        Object[] result = new Object[1];
        RuntimeException[] error = new RuntimeException[1];
        App.shell.getDisplay().syncExec(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = new RuntimeException(e);
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        return (T) result[0];
    }

    /** Hands a click to the UI thread without waiting for it (a click may open a modal dialog). */
    public static void click(Widget widget) {
        widget.getDisplay().asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the program's message box, answers it with an SWT button (SWT.YES, SWT.NO, SWT.OK:
     * SWT's GTK dialog uses them as response ids) the way a click would end it, and returns its
     * message.
     */
    public static String answer(int button) throws Exception {
        Method modal = Display.class.getDeclaredMethod("getModalDialog");
        modal.setAccessible(true);
        Field message = MessageBox.class.getDeclaredField("message");
        Field handle = MessageBox.class.getDeclaredField("handle");
        message.setAccessible(true);
        handle.setAccessible(true);
        String[] text = new String[1];
        waitFor("a message box", () -> {
            ui(() -> {
                Dialog dialog = (Dialog) modal.invoke(App.shell.getDisplay());
                if (dialog instanceof MessageBox && (long) handle.get(dialog) != 0) {
                    text[0] = (String) message.get(dialog);
                    OS.g_signal_emit_by_name((long) handle.get(dialog), "response\0".getBytes(), button);
                }
                return null;
            });
            return text[0] != null;
        }, 20000);
        return text[0];
    }

    /** The first control under root of that type whose text is the given one (null: any). */
    public static <T extends Control> T find(Composite root, Class<T> type, String text) throws Exception {
        for (Control c : root.getChildren()) {
            if (type.isInstance(c) && (text == null || text.equals(c.getClass().getMethod("getText").invoke(c)))) {
                return type.cast(c);
            }
            if (c instanceof Composite) {
                T found = find((Composite) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the open shell with that title. */
    public static Shell shell(String title) {
        Shell[] found = new Shell[1];
        waitFor("shell " + title, () -> ui(() -> {
            for (Shell s : App.shell.getDisplay().getShells()) {
                if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
                    found[0] = s;
                }
            }
            return found[0] != null;
        }), 10000);
        return found[0];
    }

    /** A field of the status bar, the window's last row: 0 status, 1 message, 2 uptime. */
    public static String status(int field) {
        return ui(() -> {
            Control[] rows = App.shell.getChildren();
            return ((Label) ((Composite) rows[rows.length - 1]).getChildren()[field]).getText();
        });
    }

    public static void sql(String... statements) throws Exception {
        try (Connection c = sql.openDirect(); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    public static int count(String query) throws Exception {
        try (Connection c = sql.openDirect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
