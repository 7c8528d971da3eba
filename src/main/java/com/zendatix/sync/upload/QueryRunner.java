/*
 * Runs SQL and turns the result into a JSON array of row objects keyed by column label. String
 * values pass through CharsetConverter. If that leaves them unchanged, the source table is found
 * with a SqlParser cached per query text, and a Cyrillic_General_CI_AS collation from
 * BaseUploader.getCollations triggers re-decoding. For each column, each ChildRelation may give a
 * sub-query that runs recursively with an extended reference, and its rows are nested under the
 * alias or flattened into the row. queryInt reads a single integer.
 */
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

public final class QueryRunner
{
  /**
   * Parsers are cached under the query text, so each distinct query text is parsed only once.
   */
  private static Map parserCache = new HashMap();

  /**
   * reference is the reference path; each child level appends "." and its alias, e.g. "goods"
   * and alias "stock" give "goods.stock". SneakyThrows lets SQLException escape unchecked.
   */
  @SneakyThrows
  public static JSONArray queryJson(Connection connection, String sql, List relations, String reference, SyncConfig settings)
  {
    // A new converter is built on every call, recursive calls included.
    CharsetConverter converter = new CharsetConverter(settings);
    System.out.println("query: " + sql);
    SqlParser parser = (SqlParser)parserCache.get(sql);
    if (parser == null)
    {
      parser = new SqlParser(sql);
      parserCache.put(sql, parser);
      System.out.println("sqlParser: " + parser);
      AppLogger.write(AppLogger.COMMON_LOG, parser.toString());
    }
    if (App.debugMode) {
      AppLogger.write(AppLogger.COMMON_LOG, sql + "\n");
    }
    Statement statement = connection.createStatement();
    ResultSet resultSet = statement.executeQuery(sql);
    // The column count is read once; the metadata is fetched again for each row.
    int columnCount = resultSet.getMetaData().getColumnCount();
    JSONArray rows = new JSONArray();
    while (resultSet.next())
    {
      ResultSetMetaData metaData = resultSet.getMetaData();
      JSONObject row = new JSONObject();
      // The row is added before it is filled; the same object is then filled in place.
      rows.add(row);
      for (int j = 0; j < columnCount; j++)
      {
        String label = metaData.getColumnLabel(j + 1);
        Object value = resultSet.getObject(j + 1);
        if ((value instanceof String))
        {
          String converted = converter.convertCharset((String)value, reference, label);
          // The converter takes priority; the collation path runs only when the converter returns
          // an equal string.
          if (!converted.equals(value))
          {
            value = converted;
          }
          else
          {
            // The table is lower-cased to match the getCollations cache key.
            String table = parser.findTableForColumn(label);
            Map collations = BaseUploader.getCollations(table.toLowerCase());
            // text stored under a Cyrillic collation is re-decoded as GBK
            if ("Cyrillic_General_CI_AS".equalsIgnoreCase((String)collations.get(label.toLowerCase())))
            {
              try
              {
                value = new String(((String)value).getBytes("windows-1251"), "GBK");
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
        }
        // The value is stored before the relations run, so each sub-query sees the converted
        // value.
        row.put(label, value);
        if (relations != null)
        {
          Iterator relationIterator = relations.iterator();
          while (relationIterator.hasNext())
          {
            ChildRelation relation = (ChildRelation)relationIterator.next();
            JSONArray children = null;
            String childReference = reference + "." + relation.getAlias();
            // Every relation is asked about every column of every row. Example: 3 rows, 10 columns
            // and 2 relations make 60 buildSubQuery calls, and only non-empty SQL runs.
            String subQuery = relation.buildSubQuery(label, value);
            if ((subQuery != null) && (!subQuery.isEmpty())) {
              // Recursion reuses the same connection, opening a new statement while this result
              // set is still open.
              children = queryJson(connection, subQuery, relation.getSubQueries(), childReference, settings);
            }
            if ((children != null) && (!children.isEmpty()))
            {
              // Flattening copies only the first child row, with its keys prefixed by the alias.
              // Example: alias "stock" and child {qty: 5} put "stock.qty": 5 on the row. Null or
              // empty children add nothing.
              if (relation.isFlatten())
              {
                JSONObject firstChild = children.getJSONObject(0);
                Set keys = firstChild.keySet();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext())
                {
                  String key = (String)keyIterator.next();
                  Object childValue = firstChild.get(key);
                  row.put(relation.getAlias() + "." + key, childValue);
                }
              }
              else
              {
                // If a later column also yields children for the same alias, they replace the
                // earlier array.
                row.put(relation.getAlias(), children);
              }
            }
          }
        }
      }
    }
    resultSet.close();
    statement.close();
    return rows;
  }

  public static int queryInt(Connection connection, String sql)
    throws SQLException
  {
    int result = 0;
    System.out.println("query: " + sql);
    if (App.debugMode) {
      AppLogger.write(AppLogger.COMMON_LOG, sql + "\n");
    }
    try (Statement statement = connection.createStatement();
         ResultSet resultSet = statement.executeQuery(sql))
    {
      // Returns 0 when there is no row; by JDBC rules getInt also gives 0 for SQL NULL.
      if (resultSet.next()) {
        result = resultSet.getInt(1);
      }
    }
    return result;
  }
}
