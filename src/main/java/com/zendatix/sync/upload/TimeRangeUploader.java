package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lombok.SneakyThrows;

import java.sql.Timestamp;

/**
 * Pages rows by a time column. The order direction decides which comparison each bound gets.
 */
public abstract class TimeRangeUploader extends BaseUploader
{
  private String timeField;

  public TimeRangeUploader(String paramString)
  {
    this.timeField = paramString;
  }

  public abstract String getFromValue();

  public abstract String getToValue();

  /**
   * With "desc", the from-value is an upper bound and the to-value a lower one, e.g. "where t < A
   * and t > B". When both are null there is no where clause.
   */
  @Override
  public String buildFilter()
  {
    String str1 = "";
    String str2 = getFromValue();
    String str3 = getToValue();
    if ((str2 == null) && (str3 == null))
      return str1;
    str1 = "where ";
    if (str2 != null)
    {
      String str4 = "desc".equalsIgnoreCase(getOrderDirection()) ? " < " : " > ";
      str1 = str1 + " " + this.timeField + str4 + str2;
    }
    if (str3 != null)
    {
      if (str2 != null)
        str1 = str1 + " and ";
      String str4 = "desc".equalsIgnoreCase(getOrderDirection()) ? " > " : " < ";
      str1 = str1 + " " + this.timeField + str4 + str3;
    }
    return str1;
  }

  /**
   * Records the max and min of the time column over the returned rows. Long, Integer and Timestamp
   * are read as numbers; any other type throws.
   */
  @Override
  @SneakyThrows
  public final void processResult(JSONObject paramJSONObject)
  {
    JSONArray localJSONArray = paramJSONObject.getJSONArray("data");
    // With no rows, max stays 0 and min stays Long.MAX_VALUE.
    long l1 = 0L;
    long l2 = Long.MAX_VALUE;
    for (int i = 0; i < localJSONArray.size(); i++)
    {
      System.out.println(localJSONArray.getJSONObject(i).toJSONString());
      Object localObject = localJSONArray.getJSONObject(i).get(this.timeField);
      long l3;
      if ((localObject instanceof Long))
      {
        l3 = ((Long)localObject).longValue();
      }
      else if ((localObject instanceof Integer))
      {
        l3 = ((Integer)localObject).intValue();
      }
      else
      {
        if (!(localObject instanceof Timestamp))
          throw new Exception("unknown type: " + localObject.getClass().getName());
        l3 = ((Timestamp)localObject).getTime();
      }
      if (l1 < l3)
        l1 = l3;
      if (l2 > l3)
        l2 = l3;
    }
    System.out.println("filter value max: " + l1 + ", min: " + l2);
    paramJSONObject.put("maxFilterValue", Long.valueOf(l1));
    paramJSONObject.put("minFilterValue", Long.valueOf(l2));
  }

  @Override
  public String buildOrder()
  {
    return " order by " + this.timeField + " " + getOrderDirection();
  }

  public String getOrderDirection()
  {
    return "desc";
  }
}
