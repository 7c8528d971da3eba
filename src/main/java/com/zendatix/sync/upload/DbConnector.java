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
  /**
   * Reads setting.ini on every call and sets App.databaseLabel as a side effect. The stored
   * password is passed through RsaCipher.decrypt before connecting.
   */
  public static Connection openConnection()
    throws ClassNotFoundException, SQLException
  {
    SyncConfig localSyncConfig = new SyncConfig("setting.ini");
    App.databaseLabel = "[" + localSyncConfig.getString("sqlserver.database") + "]";
    return connect(localSyncConfig.getString("sqlserver.host"), localSyncConfig.getString("sqlserver.port"), localSyncConfig.getString("sqlserver.database"), localSyncConfig.getString("sqlserver.user"), RsaCipher.decrypt(localSyncConfig.getString("sqlserver.password")));
  }

  public static Connection connect(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
    throws ClassNotFoundException, SQLException
  {
    // A missing jTDS driver surfaces here as ClassNotFoundException.
    Class.forName("net.sourceforge.jtds.jdbc.Driver");
    String str = "jdbc:jtds:sqlserver://" + paramString1 + ":" + paramString2 + ";DatabaseName=" + paramString3 + ";encrypt=false;trustServerCertificate=true";
    return DriverManager.getConnection(str, paramString4, paramString5);
  }

  /**
   * Returns null on success, otherwise a message whose prefix names the kind of failure.
   */
  public static String testConnection(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    try
    {
      Connection localConnection = connect(paramString1, paramString2, paramString3, paramString4, paramString5);
      if (localConnection == null)
        return "Sql server connection is null";
      // Creating a statement checks that the connection is usable before it is closed.
      localConnection.createStatement();
      localConnection.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      if ((localException instanceof ClassNotFoundException))
        return "Driver not found: \n" + localException;
      if ((localException instanceof SQLTimeoutException))
        return "Sql timeout exception: \n" + localException;
      return "Unknown exception: \n" + localException;
    }
    return null;
  }
}
