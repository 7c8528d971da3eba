/*
 * Entry point of a desktop sync tool built on SWT. main takes a file lock so only one copy runs,
 * reads setting.ini, builds a window with a summary label, four log tabs, a Start button and a
 * status bar, adds a tray icon and a menu, then runs the SWT event loop until the shell is
 * disposed. Static fields hold the widgets and the shared run state that listener classes and
 * background threads reach directly. Worker threads reach the UI through logToView, logToTab and
 * updateTitle, which post Runnables to the UI thread with asyncExec. toggleSync switches between
 * starting the scheduled sync tasks and cancelling them.
 */
package com.zendatix.sync;

import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.settings.SyncConfig;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * S12 Data Sync - Application main class (entry point).
 * Manages the SWT shell, system tray, menus, and UI components.
 */
public class App {

    /**
     * Base version. The static initializer appends "-" and the trimmed build tag from build.txt,
     * giving "1.0.0-" followed by that tag.
     */
    public static String version = "1.0.0";
    /**
     * Placed in front of the application name by TitleUpdateTask.
     */
    public static String titlePrefix = "";
    /**
     * Set from the debug key in setting.ini and true only when that value is 1.
     */
    public static boolean debugMode = false;
    /**
     * Captured when the class loads; StatusUpdateTask measures uptime from it.
     */
    public static long startTime = System.currentTimeMillis();
    /**
     * This label and customCodeLabel are appended to the window title and the tray tooltip by
     * TitleUpdateTask.
     */
    public static String databaseLabel = "";
    public static String customCodeLabel = "";
    /**
     * Used only by main, for the first-start line in the startup log.
     */
    private static SimpleDateFormat dateFormat;

    static {
        // A failure here is only printed; version is assigned only after a successful read, so it
        // then stays at its base value.
        try {
            final InputStream stream = App.class.getResourceAsStream("/resources/build.txt");
            // At most 32 bytes of the build tag are read, so a longer tag is cut short.
            final byte[] buf = new byte[32];
            final int read = stream.read(buf);
            stream.close();
            App.version = App.version + "-"
                    + new String(buf, 0, read, StandardCharsets.UTF_8).trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Created in main and passed to the sync uploaders, which update its counters and redraw the
     * summary label.
     */
    public static SyncStats syncStats;
    /**
     * Three columns: 0 shows the run state, 1 shows messages posted by logToView, 2 shows the
     * uptime.
     */
    public static StatusPanel statusPanel;
    private static Label summaryLabel;
    /**
     * One Text per log tab; LogAppendTask picks among them by AppLogger channel constant.
     */
    public static Text allLogText;
    public static Text billLogText;
    public static Text stockLogText;
    public static Text saleLogText;
    /**
     * Disabled at each toggle and enabled again by EnableButtonTask or EnableStartButtonTask once
     * the start or stop has settled.
     */
    public static Button startButton;
    /**
     * Holds "running" while the three sync tasks are scheduled and null otherwise. It is always
     * compared case-insensitively.
     */
    public static String status = null;
    public static TrayItem trayItem;
    public static Shell shell;

    /**
     * Can be called from worker threads because asyncExec runs the label update later on the UI
     * thread.
     */
    public static void logToView(final int tab, final String text) {
        Display.getDefault().asyncExec(new LogPostTask(1, text));
    }
    /**
     * text is the suffix placed after the application name, such as " - Running".
     */
    public static void updateTitle(final String text) {
        Display.getDefault().asyncExec(new TitleUpdateTask(text));
    }
    /**
     * tab is an AppLogger channel constant that selects which log tab receives the text.
     */
    public static void logToTab(final int tab, final String text) {
        Display.getDefault().asyncExec(new LogAppendTask(tab, text));
    }

    /**
     * Runs on the UI thread. The button is disabled first so that a second click cannot start or
     * stop again while a thread is still settling. Stopping cancels each task that exists, resets
     * the label and status, and StartupEnableThread re-enables the button after at most ten 500 ms
     * waits. Starting hands the work to StartTask, which sets status only if all three tasks were
     * created.
     */
    public static void toggleSync() {
        App.startButton.setEnabled(false);

        if ("running".equalsIgnoreCase(App.status)) {
            if (SyncState.billTask != null) {
                TaskScheduler.cancel(SyncState.billTask);
            }
            if (SyncState.stockTask != null) {
                TaskScheduler.cancel(SyncState.stockTask);
            }
            if (SyncState.saleTask != null) {
                TaskScheduler.cancel(SyncState.saleTask);
            }
            App.startButton.setText("Start");
            App.status = null;
            new StartupEnableThread().start();
        } else {
            new StartTask().start();
        }
    }

    /**
     * Builds one tab holding a wrapping, scrollable Text that fills it. The 860×300 hints set its
     * preferred size, which feeds the shell size computed in main.
     */
    private static Text createLogTab(final TabFolder tabFolder, final String title) {
        final TabItem tabItem = new TabItem(tabFolder, SWT.BORDER);
        tabItem.setText(title);
        final Composite composite = new Composite(tabFolder, SWT.BORDER);
        composite.setLayout(new GridLayout(1, false));
        tabItem.setControl(composite);
        final Text text = new Text(composite, SWT.LEFT | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gridData.widthHint = 860;
        gridData.heightHint = 300;
        text.setLayoutData(gridData);
        return text;
    }

    public static void main(final String[] args) {
        RandomAccessFile accessFile = null;
        FileChannel channel = null;

        // Single-instance check using file lock
        try {
            // The lock on .lock in the working directory is held until the channel is closed after
            // the event loop. A second launch gets null from tryLock and exits.
            accessFile = new RandomAccessFile(".lock", "rw");
            channel = accessFile.getChannel();
            if (channel.tryLock() == null) {
                System.out.println("Application had start.");
                return;
            }
        } catch (Exception ex) {
            // Any error while opening or locking the file also ends the program before any UI is
            // built.
            return;
        }

        final SyncConfig syncConfig = new SyncConfig("setting.ini");
        // A missing debug key defaults to 0, which leaves debug mode off.
        App.debugMode = (syncConfig.getInt("debug", 0) == 1);

        // Build UI
        final Display display = new Display();
        App.shell = new Shell(display);
        try {
            // If the logo cannot be loaded, only the error is printed and the window is left
            // without an icon.
            final InputStream logoStream = App.class.getResourceAsStream("/resources/logo.png");
            final Image image = new Image(Display.getDefault(), logoStream);
            logoStream.close();
            App.shell.setImage(image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // System tray
        final Tray systemTray = display.getSystemTray();
        App.trayItem = new TrayItem(systemTray, SWT.NONE);
        // The tray icon reuses the shell image, so this line must run after the logo is loaded.
        App.trayItem.setImage(App.shell.getImage());
        App.trayItem.setVisible(true);
        App.trayItem.setToolTipText("S12 Data sync");
        // Clicking the tray icon shows or hides the window.
        App.trayItem.addSelectionListener(new TrayToggleListener());

        // Menu
        final Shell shell = App.shell;
        final Menu menu = new Menu(shell, SWT.BAR);
        final MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
        fileItem.setText("File");
        final Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);
        final MenuItem settingItem = new MenuItem(fileMenu, SWT.PUSH);
        settingItem.setText("Setting...");
        settingItem.addSelectionListener(new SettingsMenuListener(settingItem, shell));
        new MenuItem(fileMenu, SWT.SEPARATOR);
        final MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
        exitItem.setText("Exit");
        exitItem.addSelectionListener(new ExitMenuListener(exitItem, shell));
        shell.setMenuBar(menu);
        App.shell.setText("S12 Data sync [ " + App.version + " ]");

        // Main layout
        App.shell.setLayout(new GridLayout(1, false));
        // Two-column grid: the summary label sits on the left and the log tabs on the right.
        final Composite composite = new Composite(App.shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        composite.setLayout(new GridLayout(2, false));

        // Left panel
        final Composite leftPanel = new Composite(composite, SWT.NONE);
        leftPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        leftPanel.setLayout(new GridLayout(1, false));
        App.summaryLabel = new Label(leftPanel, SWT.LEFT | SWT.WRAP);
        final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        // Fixed hints keep the summary column at 430×740 whatever the length of its text.
        gridData.widthHint = 430;
        gridData.heightHint = 740;
        App.summaryLabel.setLayoutData(gridData);

        // Right panel
        final Composite rightPanel = new Composite(composite, SWT.NONE);
        rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        rightPanel.setLayout(new GridLayout(1, false));
        final TabFolder tabFolder = new TabFolder(rightPanel, SWT.BORDER);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        App.allLogText = createLogTab(tabFolder, "All");
        App.billLogText = createLogTab(tabFolder, "Bill");
        App.stockLogText = createLogTab(tabFolder, "Stock");
        App.saleLogText = createLogTab(tabFolder, "Sale");

        // showSummary fills the label before any sync runs, using the counters SyncStats starts
        // with.
        App.syncStats = new SyncStats(App.summaryLabel, App.billLogText);
        App.syncStats.showSummary();

        // Button with auto-start
        App.startButton = new Button(App.shell, SWT.PUSH);
        App.startButton.setText("Start");
        App.startButton.setLayoutData(new GridData(SWT.PUSH, SWT.CENTER, false, false, 1, 1));
        App.startButton.addSelectionListener(new StartButtonListener());

        // A missing auto.start key defaults to 1, so syncing starts on its own unless the key is
        // set to something else. AutoStartThread waits 5 s and then checks the hosts.
        final int autoStart = syncConfig.getInt("auto.start", 1);
        if (autoStart == 1) {
            new AutoStartThread(syncConfig).start();
        }

        // Status panel
        App.statusPanel = new StatusPanel(App.shell, 3, null, null);
        App.statusPanel.setColumnWidth(0, 80, false);
        App.statusPanel.setColumnWidth(1, 100, true);
        App.statusPanel.setColumnWidth(2, 170, false);
        final Composite statusComposite = App.statusPanel.createComposite();
        statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        // Uptime and status refresh
        TaskScheduler.schedule(new StatusUpdateTask(), null, 10000L, 1000L);

        // Startup logging
        AppLogger.log(AppLogger.COMMON_LOG, "========== Start up ==========");
        final long currentTimeMillis = System.currentTimeMillis();
        // Days and hours since initTime: days = diff / 86400000 and hours = remainder / 3600000.
        // For example, a diff of 90,000,000 ms gives 1 day 1 hour.
        AppLogger.log(AppLogger.COMMON_LOG, "First start: " + App.dateFormat.format(new Date(App.syncStats.initTime))
                + ", " + (currentTimeMillis - App.syncStats.initTime) / 86400000L + " days "
                + (currentTimeMillis - App.syncStats.initTime) % 86400000L / 3600000L + " hours");
        // new File("") resolves to the working directory, so this logs that directory's parent.
        AppLogger.log(AppLogger.COMMON_LOG, new File(new File("").getAbsolutePath()).getParent());

        // Size comes from the layout hints set above, such as the 430×740 summary label and the
        // 860×300 log tabs.
        App.shell.setSize(App.shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        App.shell.open();
        // After this, closing the window only hides it; the program ends through File > Exit,
        // which disposes the shell.
        App.shell.addShellListener(new MainShellCloseListener());

        final int minOnStart = syncConfig.getInt("min.on.start", 0);
        if (minOnStart == 1) {
            // With min.on.start=1 the window starts hidden and is reached through the tray icon.
            App.shell.setVisible(false);
        }

        // Event loop
        while (!App.shell.isDisposed()) {
            // Sleeps when no event is pending; asyncExec posts from worker threads wake the loop.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Reached once the shell is disposed by the Exit menu.
        display.dispose();

        // Release file lock
        try {
            // Closing the channel releases the lock, so a new instance can start.
            if (channel != null) {
                channel.close();
            }
            accessFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
