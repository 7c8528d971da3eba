/*
 * Holds the stock sync entry points. syncStock runs the changelog-table pass when
 * z_changelogs_stocks exists and then always runs the ChangelogSync pass. Before each runSync it
 * moves changedStockStart a day ahead and sets changedStockLast to the last end. syncStockByTime
 * runs the legacy id-based pass with a time limit, and uploadStock posts one page to a stock
 * endpoint. Helpers also count the L_Stocks rows and delete old changelog rows.
 */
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
   * -1 means not checked, 1 means the table exists, 0 means it is absent; the value is kept after
   * the first successful check.
   */
  private static int changelogTableFlag = -1;

  public static void syncStock(PeriodicTask task, SyncStats context)
  {
    if (isChangelogEnabled() == 1)
    {
      StockChangelogSync stockChangelogSync = new StockChangelogSync(context, "Stock [M]");
      StockTimeFilter stockTimeFilter = new StockTimeFilter(StockChangelogSync.getTimeColumn(), stockChangelogSync);
      // The start is set one day ahead of now and changedStockLast copies the last end;
      // StockTimeFilter reads both as its upper and lower bounds.
      context.changedStockStart = (System.currentTimeMillis() + 86400000);
      context.changedStockLast = context.changedStockEnd;
      stockChangelogSync.runSync(task, stockTimeFilter, null, -1L, "stock");
    }
    // Runs whether or not the changelog table exists.
    ChangelogSync changelogSync = new ChangelogSync(context, "Stock [M]");
    StockChangelogQuery changelogQuery = new StockChangelogQuery(ChangelogSync.getTimeColumn(), changelogSync);
    context.changedStockStart = (System.currentTimeMillis() + 86400000);
    context.changedStockLast = context.changedStockEnd;
    changelogSync.runSync(task, changelogQuery, null, -1L, "stock");
  }

  public static void syncStockByTime(PeriodicTask task, SyncStats context, long maxTimeMs)
  {
    SyncConfig settings = new SyncConfig("setting.ini");
    // Page size comes from sql.stock.top, default 100. Unlike the other passes, this one hands
    // maxTimeMs to runSync.
    int pageSize = settings.getInt("sql.stock.top", 100);
    LegacyStockSync legacyStockSync = new LegacyStockSync(context, "Stock [L]");
    LegacyStockQuery legacyStockQuery = new LegacyStockQuery(LegacyStockSync.getIdColumn(), legacyStockSync, pageSize);
    legacyStockSync.runSync(task, legacyStockQuery, null, maxTimeMs, "stock");
  }

  public static boolean uploadStock(JSONObject result, boolean saveOnly, boolean deleteAllFirst)
  {
    String json = result.toJSONString();
    System.out.println(json);
    AppLogger.write(AppLogger.STOCK_LOG, json + "\n");
    boolean ok = false;
    // saveOnly selects "save" instead of "saveOrUpdate". When deleteAllFirst is also true,
    // "deleteAll" is posted first. If that post fails, save is skipped and nothing is logged.
    if (saveOnly)
    {
      if (deleteAllFirst)
      {
        ok = CloudClient.upload("/api/s12dw/stocks/deleteAll", json);
        if (!ok)
          return false;
      }
      ok = CloudClient.upload("/api/s12dw/stocks/save", result.toJSONString());
    }
    else
    {
      // When saveOnly is false, deleteAllFirst is ignored.
      ok = CloudClient.upload("/api/s12dw/stocks/saveOrUpdate", result.toJSONString());
    }
    if (!ok)
    {
      AppLogger.log(AppLogger.STOCK_LOG, "upload stock failed");
      return false;
    }
    return true;
  }

  public static void loadStockInfo(SyncStats context)
    throws ClassNotFoundException, SQLException
  {
    // countRows opens its own connection, and its exceptions reach the caller before showSummary
    // runs.
    context.stockUploaded = BaseUploader.countRows("L_Stocks");
    context.showSummary();
  }

  private static int isChangelogEnabled()
  {
    // If the check fails, the flag stays -1; syncStock then skips the changelog pass and the next
    // call checks again.
    if (changelogTableFlag >= 0)
      return changelogTableFlag;
    try
    {
      try (Connection connection = DbConnector.openConnection();
           Statement statement = connection.createStatement())
      {
        String sql = "SELECT * FROM sysobjects  WHERE name= 'z_changelogs_stocks'";
        ResultSet resultSet = statement.executeQuery(sql);
        if (resultSet.next())
          changelogTableFlag = 1;
        else
          changelogTableFlag = 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return changelogTableFlag;
  }

  public static void cleanChangelog()
  {
    try
    {
      // stock change logs older than five days are deleted
      String threshold = SyncTask.dateFormat.format(new Date(System.currentTimeMillis() - 432000000L));
      try (Connection connection = DbConnector.openConnection();
           Statement statement = connection.createStatement())
      {
        // 432000000 ms is five days; failures are only printed.
        String sql = "delete from z_changelogs where LogTime < '" + threshold + "' and TableName = 'stocks'";
        statement.execute(sql);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
