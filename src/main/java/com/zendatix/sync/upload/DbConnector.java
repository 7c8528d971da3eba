/*
 * Opens jTDS JDBC connections to SQL Server. openConnection reads host, port, database, user and
 * password from setting.ini on every call, runs the stored password through RsaCipher.decrypt,
 * sets App.databaseLabel to the bracketed database name and delegates to connect. testConnection
 * tries the given parameters and reports any problem as text.
 */
package com.zendatix.sync.upload;

import com.zendatix.sync.App;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.log.RsaCipher;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;

public final class DbConnector
{
  public static Connection openConnection()
    throws ClassNotFoundException, SQLException
  {
    SyncConfig settings = new SyncConfig("setting.ini");
    App.databaseLabel = "[" + settings.getString("sqlserver.database") + "]";
    return connect(settings.getString("sqlserver.host"), settings.getString("sqlserver.port"), settings.getString("sqlserver.database"), settings.getString("sqlserver.user"), RsaCipher.decrypt(settings.getString("sqlserver.password")));
  }

  public static Connection connect(String host, String port, String database, String user, String password)
    throws ClassNotFoundException, SQLException
  {
    Class.forName("net.sourceforge.jtds.jdbc.Driver");
    String url = "jdbc:jtds:sqlserver://" + host + ":" + port + ";DatabaseName=" + database + ";encrypt=false;trustServerCertificate=true";
    return DriverManager.getConnection(url, user, password);
  }

  /**
   * Returns null on success; otherwise returns a message whose prefix tells a missing driver, a
   * timeout or any other exception apart.
   */
  public static String testConnection(String host, String port, String database, String user, String password)
  {
    try
    {
      Connection connection = connect(host, port, database, user, password);
      if (connection == null)
        return "Sql server connection is null";
      // The statement is created but never executed.
      connection.createStatement();
      connection.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if ((e instanceof ClassNotFoundException))
        return "Driver not found: \n" + e;
      if ((e instanceof SQLTimeoutException))
        return "Sql timeout exception: \n" + e;
      return "Unknown exception: \n" + e;
    }
    return null;
  }
}
