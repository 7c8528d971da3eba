/*
 * Does a light text parse of a single-table select. The table name is the first word after the
 * first "from ", and the columns are the comma-separated entries between select/top and from.
 * findTableForColumn maps a result label back to the table prefix used in the select list, so
 * QueryRunner can look up its collation.
 */
package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class SqlParser
{
  private String sql;
  private List tableColumns = new ArrayList();
  private String tableName;

  public SqlParser(String sql)
  {
    this.sql = sql;
    String lowerSql = this.sql.toLowerCase();
    // Indexes found in the lower-case copy are applied to the original text.
    int fromIndex = lowerSql.indexOf("from ");
    String afterFrom = this.sql.substring(fromIndex + 5);
    // The space is searched in trimmed text but cut from the untrimmed text. Example: "Goods
    // where ..." gives index 5 and the name "Goods".
    int spaceIndex = afterFrom.trim().indexOf(" ");
    this.tableName = afterFrom.substring(0, spaceIndex).trim();
    String columns = this.sql.substring(0, fromIndex);
    columns = columns.trim();
    if (columns.toLowerCase().startsWith("select "))
      columns = columns.substring(columns.indexOf(" ")).trim();
    // Example: "top 100  *" first drops "top", then "100", which leaves "*".
    if (columns.toLowerCase().startsWith("top "))
    {
      columns = columns.substring(columns.indexOf(" ")).trim();
      columns = columns.substring(columns.indexOf(" ")).trim();
    }
    StringTokenizer tokenizer = new StringTokenizer(columns, ",");
    while (tokenizer.hasMoreTokens())
    {
      String column = tokenizer.nextToken();
      // Runs of spaces are collapsed so that "a.x  as  y" can match " as y".
      while (column.contains("  "))
        column = column.replace("  ", " ");
      this.tableColumns.add(column.trim());
    }
  }

  /**
   * Checks each entry in order: an exact match gives the main table; "prefix.column" gives the
   * prefix; "... as column" with a dot gives the text before the first dot; and the last "x.*"
   * entry is remembered. Example with "z_changelogs_stocks.*, Store.Name as StoreName": StoreName
   * gives "Store" and Ckcode gives "z_changelogs_stocks".
   */
  public final String findTableForColumn(String column)
  {
    String starEntry = null;
    Iterator iterator = this.tableColumns.iterator();
    while (iterator.hasNext())
    {
      String entry = (String)iterator.next();
      if (entry.equalsIgnoreCase(column))
        return this.tableName;
      String lowerEntry = entry.toLowerCase();
      if (lowerEntry.endsWith("." + column.toLowerCase()))
        return entry.substring(0, entry.indexOf("."));
      if ((lowerEntry.endsWith(" as " + column.toLowerCase())) && (lowerEntry.contains(".")))
        return entry.substring(0, entry.indexOf("."));
      if (entry.endsWith(".*"))
        starEntry = entry;
    }
    if (starEntry != null)
      return starEntry.substring(0, starEntry.length() - 2);
    return this.tableName;
  }

  @Override
  public final String toString()
  {
    return this.tableName + ", " + this.tableColumns;
  }
}
