package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Minimal parser for "select [top n] cols from table ...", used to map a result column to its
 * table.
 */
public final class SqlParser
{
  private String sql;
  private List tableColumns = new ArrayList();
  private String tableName;

  public SqlParser(String paramString)
  {
    this.sql = paramString;
    String str1 = this.sql.toLowerCase();
    // Uses the first "from " in the text, in any case. The table name is the word after it, up to
    // the next space.
    int i = str1.indexOf("from ");
    String str2 = this.sql.substring(i + 5);
    int j = str2.trim().indexOf(" ");
    this.tableName = str2.substring(0, j).trim();
    String str3 = this.sql.substring(0, i);
    str3 = str3.trim();
    if (str3.toLowerCase().startsWith("select "))
      str3 = str3.substring(str3.indexOf(" ")).trim();
    // "top n" removes two words, e.g. "top 100 a, b" becomes "a, b".
    if (str3.toLowerCase().startsWith("top "))
    {
      str3 = str3.substring(str3.indexOf(" ")).trim();
      str3 = str3.substring(str3.indexOf(" ")).trim();
    }
    // Splits columns on commas and collapses runs of spaces, e.g. "t.Name   as  N" becomes "t.Name
    // as N".
    StringTokenizer localStringTokenizer = new StringTokenizer(str3, ",");
    while (localStringTokenizer.hasMoreTokens())
    {
      String str4 = localStringTokenizer.nextToken();
      while (str4.contains("  "))
        str4 = str4.replace("  ", " ");
      this.tableColumns.add(str4.trim());
    }
  }

  /**
   * An exact match gives the main table. "x.col" or "x.y as col" gives the text before the first
   * dot. Otherwise the last "x.*" entry gives x, and failing that the main table.
   */
  public final String findTableForColumn(String paramString)
  {
    String str1 = null;
    Iterator localIterator = this.tableColumns.iterator();
    while (localIterator.hasNext())
    {
      String str2 = (String)localIterator.next();
      if (str2.equalsIgnoreCase(paramString))
        return this.tableName;
      String str3 = str2.toLowerCase();
      if (str3.endsWith("." + paramString.toLowerCase()))
        return str2.substring(0, str2.indexOf("."));
      if ((str3.endsWith(" as " + paramString.toLowerCase())) && (str3.contains(".")))
        return str2.substring(0, str2.indexOf("."));
      if (str2.endsWith(".*"))
        str1 = str2;
    }
    if (str1 != null)
      return str1.substring(0, str1.length() - 2);
    return this.tableName;
  }

  @Override
  public final String toString()
  {
    return this.tableName + ", " + this.tableColumns;
  }
}
