package com.zendatix.sync.settings;

import com.zendatix.sync.App;
import com.zendatix.sync.upload.DbConnector;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

final class CreateTableThread extends Thread {
    private String host;
    private String port;
    private String database;
    private String user;
    private String password;
    final CreateTableListener owner;

    CreateTableThread(CreateTableListener createTableListener, String host, String port, String database, String user, String password) {
        this.owner = createTableListener;
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    /**
     * Runs /resources/init.sql from the classpath against the given server as a single
     * executeUpdate call. Success or the exception is then reported on the UI thread; the
     * connection, statement and script are closed either way.
     */
    public final void run() {
        Composite parent = this.owner.composite;
        try (Connection conn = DbConnector.connect(this.host, this.port, this.database, this.user, this.password);
             InputStream in = App.class.getResourceAsStream("/resources/init.sql");
             Statement stmt = conn.createStatement()) {
            String sql = new String(in.readAllBytes(), "UTF-8");
            stmt.executeUpdate(sql);
            Display.getDefault().asyncExec(new TableCreatedRunnable(parent));
        } catch (Exception e) {
            e.printStackTrace();
            Display.getDefault().asyncExec(new TableErrorRunnable(parent, e));
        }
        // Posted after the result task on both paths, so the button comes back whether creation
        // worked or failed. asyncExec runs tasks in the order they were posted.
        Display.getDefault().asyncExec(new CreateTableDoneTask(this));
    }
}
