/*
 * Base for uploaders that page by a time or numeric column. buildFilter turns the from and to
 * values into a where clause whose operators follow the order direction, and buildOrder sorts by
 * the same column. processResult stores the largest and smallest column value of the fetched rows
 * as maxFilterValue and minFilterValue, so the caller can move the range.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lombok.SneakyThrows;

import java.sql.Timestamp;

public abstract class TimeRangeUploader extends BaseUploader
{
  private String timeField;

  public TimeRangeUploader(String timeField)
  {
    this.timeField = timeField;
  }

  public abstract String getFromValue();

  public abstract String getToValue();

  @Override
  public String buildFilter()
  {
    String filter = "";
    String from = getFromValue();
    String to = getToValue();
    // With both bounds null, no where clause is added.
    if ((from == null) && (to == null))
      return filter;
    filter = "where ";
    if (from != null)
    {
      // Example with "desc", column leTime, from 'A' and to 'B': "where  leTime < 'A' and  leTime
      // > 'B'"; "asc" swaps both operators.
      String operator = "desc".equalsIgnoreCase(getOrderDirection()) ? " < " : " > ";
      filter = filter + " " + this.timeField + operator + from;
    }
    if (to != null)
    {
      if (from != null)
        filter = filter + " and ";
      String operator = "desc".equalsIgnoreCase(getOrderDirection()) ? " > " : " < ";
      filter = filter + " " + this.timeField + operator + to;
    }
    return filter;
  }

  @Override
  @SneakyThrows
  public final void processResult(JSONObject result)
  {
    JSONArray rows = result.getJSONArray("data");
    // On an empty page max stays 0 and min stays Long.MAX_VALUE.
    long max = 0L;
    long min = Long.MAX_VALUE;
    for (int i = 0; i < rows.size(); i++)
    {
      System.out.println(rows.getJSONObject(i).toJSONString());
      // The key must match the column label exactly as the query returned it.
      Object value = rows.getJSONObject(i).get(this.timeField);
      long time;
      if ((value instanceof Long))
      {
        time = ((Long)value).longValue();
      }
      else if ((value instanceof Integer))
      {
        time = ((Integer)value).intValue();
      }
      else
      {
        // Long and Integer values are taken as raw numbers and Timestamp as epoch milliseconds;
        // any other type throws, escaping unchecked through SneakyThrows.
        if (!(value instanceof Timestamp))
          throw new Exception("unknown type: " + value.getClass().getName());
        time = ((Timestamp)value).getTime();
      }
      if (max < time)
        max = time;
      if (min > time)
        min = time;
    }
    System.out.println("filter value max: " + max + ", min: " + min);
    result.put("maxFilterValue", Long.valueOf(max));
    result.put("minFilterValue", Long.valueOf(min));
  }

  @Override
  public String buildOrder()
  {
    return " order by " + this.timeField + " " + getOrderDirection();
  }

  public String getOrderDirection()
  {
    // Defaults to descending; it also sets the direction of the filter operators.
    return "desc";
  }
}
