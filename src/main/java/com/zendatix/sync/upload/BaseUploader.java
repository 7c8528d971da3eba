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
   * Shared formatter with millisecond precision, used to write time bounds as quoted SQL literals.
   */
  public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * -1 means not yet read. The first call reads sql.default.top (default 100) and every instance
   * then shares that value.
   */
  private static int defaultTop = -1;
  private static Map collationCache = new HashMap();

  public int getTop()
  {
    if (defaultTop == -1)
    {
      SyncConfig localSyncConfig = new SyncConfig("setting.ini");
      defaultTop = localSyncConfig.getInt("sql.default.top", 100);
    }
    return defaultTop;
  }

  public abstract String buildFilter();

  public abstract void processResult(JSONObject paramJSONObject);

  public abstract String buildOrder();

  public String getColumns()
  {
    return "*";
  }

  public String getJoin()
  {
    return "";
  }

  /**
   * Builds "select top N cols from table join filter order". A null filter or order becomes empty.
   */
  public final JSONObject fetchData(SyncConfig paramSyncConfig, Connection paramConnection, String paramString1, List paramList, String paramString2)
  {
    String str1 = buildFilter();
    if (str1 == null)
      str1 = "";
    String str2 = buildOrder();
    if (str2 == null)
      str2 = "";
    String str3 = "select top " + getTop() + "  " + getColumns() + " from " + paramString1 + " " + getJoin() + " " + str1 + " " + str2;
    JSONArray localJSONArray = QueryRunner.queryJson(paramConnection, str3, paramList, paramString2, paramSyncConfig);
    // Rows are wrapped with the reference, the custom and merchant codes, a timestamp and "data".
    // processResult runs last so it can add fields to the wrapper.
    JSONObject localJSONObject = new JSONObject();
    localJSONObject.put("reference", paramString2);
    localJSONObject.put("customCode", paramSyncConfig.getString("custom.code"));
    localJSONObject.put("merchantCode", paramSyncConfig.getString("merchant.code"));
    localJSONObject.put("timestamp", Long.valueOf(System.currentTimeMillis()));
    localJSONObject.put("data", localJSONArray);
    processResult(localJSONObject);
    return localJSONObject;
  }

  /**
   * Opens its own connection and counts every row of the named table.
   */
  public static int countRows(String paramString)
    throws ClassNotFoundException, SQLException
  {
    try (Connection localConnection = DbConnector.openConnection())
    {
      String str = "select count(*) from " + paramString;
      return QueryRunner.queryInt(localConnection, str);
    }
  }

  /**
   * Column collations per table, keyed by lower-case table and column names. Any error returns an
   * empty map that is not cached, so the next call queries again.
   */
  public static Map getCollations(String paramString)
  {
    try
    {
      String str1 = "SELECT name,collation_name \nFROM sys.columns \nWHERE object_id = OBJECT_ID('" + paramString + "')";
      // The cache is checked before a connection is opened.
      Map localMap1 = (Map)collationCache.get(paramString.toLowerCase());
      if (localMap1 != null)
        return localMap1;
      HashMap localHashMap = new HashMap();
      try (Connection localConnection = DbConnector.openConnection();
           Statement localStatement = localConnection.createStatement())
      {
        ResultSet localResultSet = localStatement.executeQuery(str1);
        while (localResultSet.next())
        {
          String str2 = localResultSet.getString("name");
          String str3 = localResultSet.getString("collation_name");
          localHashMap.put(str2.toLowerCase(), str3);
        }
      }
      System.out.println(paramString.toLowerCase() + " collations: " + localHashMap);
      AppLogger.write(AppLogger.COMMON_LOG, paramString.toLowerCase() + " collations: " + localHashMap);
      collationCache.put(paramString.toLowerCase(), localHashMap);
      return localHashMap;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return new HashMap();
  }
}
