package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.log.AppLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public final class StockSync
{
  /**
   * -1 means unchecked, 1 means the table exists, 0 means it does not. Once 0 or 1, it is never
   * checked again.
   */
  private static int changelogTableFlag = -1;

  public static void syncStock(PeriodicTask paramPeriodicTask, SyncStats paramSyncStats)
  {
    // The per-table changelog pass runs only when that table exists. The general changelog pass
    // below always runs.
    if (isChangelogEnabled() == 1)
    {
      StockChangelogSync localStockChangelogSync = new StockChangelogSync(paramSyncStats, "Stock [M]");
      StockTimeFilter localStockTimeFilter = new StockTimeFilter(StockChangelogSync.getTimeColumn(), localStockChangelogSync);
      // Each pass first sets start to one day ahead and copies changedStockEnd into
      // changedStockLast. That value is then used as the lower time bound.
      paramSyncStats.changedStockStart = (System.currentTimeMillis() + 86400000);
      paramSyncStats.changedStockLast = paramSyncStats.changedStockEnd;
      localStockChangelogSync.runSync(paramPeriodicTask, localStockTimeFilter, null, -1L, "stock");
    }
    ChangelogSync localChangelogSync = new ChangelogSync(paramSyncStats, "Stock [M]");
    StockChangelogQuery localStockChangelogQuery = new StockChangelogQuery(ChangelogSync.getTimeColumn(), localChangelogSync);
    paramSyncStats.changedStockStart = (System.currentTimeMillis() + 86400000);
    paramSyncStats.changedStockLast = paramSyncStats.changedStockEnd;
    localChangelogSync.runSync(paramPeriodicTask, localStockChangelogQuery, null, -1L, "stock");
  }

  public static void syncStockByTime(PeriodicTask paramPeriodicTask, SyncStats paramSyncStats, long paramLong)
  {
    SyncConfig localSyncConfig = new SyncConfig("setting.ini");
    // Page size comes from sql.stock.top, default 100. Unlike the other passes, this one hands
    // paramLong to runSync.
    int i = localSyncConfig.getInt("sql.stock.top", 100);
    LegacyStockSync localLegacyStockSync = new LegacyStockSync(paramSyncStats, "Stock [L]");
    LegacyStockQuery localLegacyStockQuery = new LegacyStockQuery(LegacyStockSync.getIdColumn(), localLegacyStockSync, i);
    localLegacyStockSync.runSync(paramPeriodicTask, localLegacyStockQuery, null, paramLong, "stock");
  }

  public static boolean uploadStock(JSONObject paramJSONObject, boolean paramBoolean1, boolean paramBoolean2)
  {
    String str = paramJSONObject.toJSONString();
    System.out.println(str);
    AppLogger.write(AppLogger.STOCK_LOG, str + "\n");
    boolean bool = false;
    // paramBoolean1 selects "save" instead of "saveOrUpdate". When paramBoolean2 is also true,
    // "deleteAll" is posted first. If that post fails, save is skipped and nothing is logged.
    if (paramBoolean1)
    {
      if (paramBoolean2)
      {
        bool = CloudClient.upload("/api/s12dw/stocks/deleteAll", str);
        if (!bool)
          return false;
      }
      bool = CloudClient.upload("/api/s12dw/stocks/save", paramJSONObject.toJSONString());
    }
    else
    {
      bool = CloudClient.upload("/api/s12dw/stocks/saveOrUpdate", paramJSONObject.toJSONString());
    }
    if (!bool)
    {
      AppLogger.log(AppLogger.STOCK_LOG, "upload stock failed");
      return false;
    }
    return true;
  }

  public static void loadStockInfo(SyncStats paramSyncStats)
    throws ClassNotFoundException, SQLException
  {
    // The uploaded-stock figure is the full row count of L_Stocks.
    paramSyncStats.stockUploaded = BaseUploader.countRows("L_Stocks");
    paramSyncStats.showSummary();
  }

  private static int isChangelogEnabled()
  {
    if (changelogTableFlag >= 0)
      return changelogTableFlag;
    // On an error the flag stays -1, so the next call checks again.
    try
    {
      try (Connection localConnection = DbConnector.openConnection();
           Statement localStatement = localConnection.createStatement())
      {
        String str = "SELECT * FROM sysobjects  WHERE name= 'z_changelogs_stocks'";
        ResultSet localResultSet = localStatement.executeQuery(str);
        if (localResultSet.next())
          changelogTableFlag = 1;
        else
          changelogTableFlag = 0;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return changelogTableFlag;
  }

  public static void cleanChangelog()
  {
    // Errors are printed and swallowed, so cleanup never stops the caller.
    try
    {
      // stock change logs older than five days are deleted
      String str1 = SyncTask.dateFormat.format(new Date(System.currentTimeMillis() - 432000000L));
      try (Connection localConnection = DbConnector.openConnection();
           Statement localStatement = localConnection.createStatement())
      {
        String str2 = "delete from z_changelogs where LogTime < '" + str1 + "' and TableName = 'stocks'";
        localStatement.execute(str2);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
