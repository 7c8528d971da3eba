package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.App;
import com.zendatix.sync.settings.SyncConfig;
import com.zendatix.sync.log.AppLogger;
import com.zendatix.sync.log.CharsetConverter;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs SQL and turns each row into a JSON object keyed by column label. It recurses into child
 * relations.
 */
public final class QueryRunner
{
  /**
   * Parsers are cached under the query text, so each distinct query text is parsed only once.
   */
  private static Map parserCache = new HashMap();

  /**
   * paramString2 is the reference path; each child level appends "." and its alias, e.g. "goods"
   * and alias "stock" give "goods.stock". SneakyThrows lets SQLException escape unchecked.
   */
  @SneakyThrows
  public static JSONArray queryJson(Connection paramConnection, String paramString1, List paramList, String paramString2, SyncConfig paramSyncConfig)
  {
    CharsetConverter localCharsetConverter = new CharsetConverter(paramSyncConfig);
    System.out.println("query: " + paramString1);
    SqlParser localSqlParser = (SqlParser)parserCache.get(paramString1);
    if (localSqlParser == null)
    {
      localSqlParser = new SqlParser(paramString1);
      parserCache.put(paramString1, localSqlParser);
      System.out.println("sqlParser: " + localSqlParser);
      AppLogger.write(AppLogger.COMMON_LOG, localSqlParser.toString());
    }
    if (App.debugMode) {
      AppLogger.write(AppLogger.COMMON_LOG, paramString1 + "\n");
    }
    Statement localStatement = paramConnection.createStatement();
    ResultSet localResultSet = localStatement.executeQuery(paramString1);
    int i = localResultSet.getMetaData().getColumnCount();
    JSONArray localJSONArray = new JSONArray();
    while (localResultSet.next())
    {
      ResultSetMetaData localResultSetMetaData = localResultSet.getMetaData();
      JSONObject localJSONObject = new JSONObject();
      localJSONArray.add(localJSONObject);
      for (int j = 0; j < i; j++)
      {
        String str1 = localResultSetMetaData.getColumnLabel(j + 1);
        Object localObject = localResultSet.getObject(j + 1);
        String str2 = localResultSetMetaData.getColumnTypeName(j + 1);
        if ((localObject instanceof String))
        {
          // Strings go through the configured converter first. The collation check below runs only
          // when the converter returns the value unchanged.
          String str3 = localCharsetConverter.convertCharset((String)localObject, paramString2, str1);
          if (!str3.equals(localObject))
          {
            localObject = str3;
          }
          else
          {
            // The column's source table comes from the parsed select list. Its collations are
            // looked up by lower-case table and column name.
            String str4 = localSqlParser.findTableForColumn(str1);
            Map localMap = BaseUploader.getCollations(str4.toLowerCase());
            // text stored under a Cyrillic collation is re-decoded as GBK
            if ("Cyrillic_General_CI_AS".equalsIgnoreCase((String)localMap.get(str1.toLowerCase())))
            {
              try
              {
                // If re-decoding throws, the original string is kept.
                localObject = new String(((String)localObject).getBytes("windows-1251"), "GBK");
              }
              catch (Exception localException)
              {
                localException.printStackTrace();
              }
            }
          }
        }
        localJSONObject.put(str1, localObject);
        // Relations are offered inside the column loop, so every relation sees each column's label
        // and value in turn. A null or empty subquery skips that column.
        if (paramList != null)
        {
          Iterator localIterator = paramList.iterator();
          while (localIterator.hasNext())
          {
            ChildRelation localChildRelation = (ChildRelation)localIterator.next();
            JSONArray localJSONArray1 = null;
            String str6 = paramString2 + "." + localChildRelation.getAlias();
            String str7 = localChildRelation.buildSubQuery(str1, localObject);
            if ((str7 != null) && (!str7.isEmpty())) {
              localJSONArray1 = queryJson(paramConnection, str7, localChildRelation.getSubQueries(), str6, paramSyncConfig);
            }
            if ((localJSONArray1 != null) && (!localJSONArray1.isEmpty()))
            {
              // Flatten keeps only the first child row and copies its fields as "alias.field",
              // e.g. alias "unit" and field "Name" give "unit.Name".
              if (localChildRelation.isFlatten())
              {
                JSONObject localJSONObject1 = localJSONArray1.getJSONObject(0);
                Set localSet = localJSONObject1.keySet();
                Iterator localIterator1 = localSet.iterator();
                while (localIterator1.hasNext())
                {
                  String str8 = (String)localIterator1.next();
                  Object localObject1 = localJSONObject1.get(str8);
                  localJSONObject.put(localChildRelation.getAlias() + "." + str8, localObject1);
                }
              }
              else
              {
                // Otherwise the whole child array is stored under the alias. A null or empty
                // result adds nothing.
                localJSONObject.put(localChildRelation.getAlias(), localJSONArray1);
              }
            }
          }
        }
      }
    }
    localResultSet.close();
    localStatement.close();
    return localJSONArray;
  }

  /**
   * Returns column 1 of the first row, or 0 when the query yields no rows.
   */
  public static int queryInt(Connection paramConnection, String paramString)
    throws SQLException
  {
    int i = 0;
    System.out.println("query: " + paramString);
    if (App.debugMode) {
      AppLogger.write(AppLogger.COMMON_LOG, paramString + "\n");
    }
    try (Statement localStatement = paramConnection.createStatement();
         ResultSet localResultSet = localStatement.executeQuery(paramString))
    {
      if (localResultSet.next()) {
        i = localResultSet.getInt(1);
      }
    }
    return i;
  }
}
