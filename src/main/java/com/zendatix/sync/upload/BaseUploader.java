/*
 * Builds and runs one page of a "select top" query against SQL Server and wraps the rows in a JSON
 * envelope for upload. Subclasses supply the filter, the order and a result hook. fetchData joins
 * them with getColumns and getJoin, passes the SQL to QueryRunner, adds reference, merchant codes
 * and a timestamp, then calls processResult on the envelope before returning it. Static helpers
 * count a table's rows and look up per-column collations, which are cached per lower-cased table
 * name for the life of the process.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.log.AppLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseUploader
{
  /**
   * Millisecond pattern used to render time bounds as quoted SQL literals.
   */
  public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * -1 means not read yet; once read, the value stays in this static field for every instance.
   */
  private static int defaultTop = -1;
  private static Map collationCache = new HashMap();

  public int getTop()
  {
    // On the first call only, reads sql.default.top from setting.ini with a default of 100;
    // subclasses such as GoodsTimeFilter override getTop entirely.
    if (defaultTop == -1)
    {
      SyncConfig settings = new SyncConfig("setting.ini");
      defaultTop = settings.getInt("sql.default.top", 100);
    }
    return defaultTop;
  }

  public abstract String buildFilter();

  public abstract void processResult(JSONObject result);

  public abstract String buildOrder();

  public String getColumns()
  {
    return "*";
  }

  public String getJoin()
  {
    return "";
  }

  public final JSONObject fetchData(SyncConfig settings, Connection connection, String table, List relations, String reference)
  {
    String filter = buildFilter();
    // Null filter and order become empty strings, so the word "null" never lands in the SQL.
    if (filter == null)
      filter = "";
    String order = buildOrder();
    if (order == null)
      order = "";
    // Example: top 100, columns "*", table Goods, filter "where ...", order " order by leTime
    // desc" gives "select top 100  * from Goods  where ...  order by leTime desc".
    String sql = "select top " + getTop() + "  " + getColumns() + " from " + table + " " + getJoin() + " " + filter + " " + order;
    JSONArray rows = QueryRunner.queryJson(connection, sql, relations, reference, settings);
    JSONObject result = new JSONObject();
    result.put("reference", reference);
    result.put("customCode", settings.getString("custom.code"));
    result.put("merchantCode", settings.getString("merchant.code"));
    result.put("timestamp", Long.valueOf(System.currentTimeMillis()));
    result.put("data", rows);
    // processResult runs after "data" is set, so it can read the rows; TimeRangeUploader adds the
    // min and max filter values here.
    processResult(result);
    return result;
  }

  public static int countRows(String tableName)
    throws ClassNotFoundException, SQLException
  {
    // Uses its own connection, closed by try-with-resources; QueryRunner.queryInt yields 0 when no
    // row comes back.
    try (Connection connection = DbConnector.openConnection())
    {
      String sql = "select count(*) from " + tableName;
      return QueryRunner.queryInt(connection, sql);
    }
  }

  public static Map getCollations(String tableName)
  {
    try
    {
      String sql = "SELECT name,collation_name \nFROM sys.columns \nWHERE object_id = OBJECT_ID('" + tableName + "')";
      // Both the cache key and the column keys are lower-cased, so callers must lower-case the
      // table and column names they look up.
      Map cached = (Map)collationCache.get(tableName.toLowerCase());
      if (cached != null)
        return cached;
      HashMap collations = new HashMap();
      try (Connection connection = DbConnector.openConnection();
           Statement statement = connection.createStatement())
      {
        ResultSet resultSet = statement.executeQuery(sql);
        while (resultSet.next())
        {
          String column = resultSet.getString("name");
          String collation = resultSet.getString("collation_name");
          collations.put(column.toLowerCase(), collation);
        }
      }
      System.out.println(tableName.toLowerCase() + " collations: " + collations);
      AppLogger.write(AppLogger.COMMON_LOG, tableName.toLowerCase() + " collations: " + collations);
      collationCache.put(tableName.toLowerCase(), collations);
      return collations;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return new HashMap();
  }
}
