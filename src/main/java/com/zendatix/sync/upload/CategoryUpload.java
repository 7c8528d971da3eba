/*
 * Sync task for the B_Category table, overriding the SyncTask hooks. It names the table and its
 * letime column, keeps category progress (start, end and counters) in the shared SyncStats and
 * saves the end and counters to iniStore on every change. Each page is posted as JSON to the
 * category saveOrUpdate endpoint.
 */
package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

public final class CategoryUpload extends SyncTask
{
  public CategoryUpload(SyncStats context, String tag)
  {
    super(context, tag);
  }

  @Override
  public final int getLogType()
  {
    return AppLogger.STOCK_LOG;
  }

  @Override
  public final String getTable()
  {
    return "B_Category";
  }

  public static String getTimeColumn()
  {
    return "letime";
  }

  @Override
  public final void updateFilterRange(long value, long minimum)
  {
    // Only the minimum is kept, as the next start of the category range; value is not read here.
    this.context.categoryStart = minimum;
  }

  @Override
  public final void saveEnd(long end)
  {
    // The end is written to iniStore and saved at once, then logged as a formatted time.
    this.context.categoryEnd = end;
    this.context.iniStore.setLong("category.end", end);
    this.context.iniStore.save();
    AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "] Update next category end to " + dateFormat.format(new Date(end)));
  }

  @Override
  public final void recordCount(int count, int size)
  {
    // Totals accumulate across calls: count and size are added, queries grows by one per call, and
    // all three are saved after each call.
    this.context.categoryCount += count;
    this.context.categoryBlockSize += size;
    this.context.categoryQueries += 1;
    this.context.iniStore.setInt("category.count", this.context.categoryCount);
    this.context.iniStore.setInt("category.block.size", this.context.categoryBlockSize);
    this.context.iniStore.setInt("category.queries", this.context.categoryQueries);
    this.context.iniStore.save();
  }

  @Override
  public final boolean upload(JSONObject result)
  {
    String json = result.toJSONString();
    System.out.println(json);
    AppLogger.write(AppLogger.STOCK_LOG, json + "\n");
    // On a failed post it logs and returns false; the result object is left as it was.
    boolean ok = CloudClient.upload("/api/s12dw/category/saveOrUpdate", json);
    if (!ok)
    {
      AppLogger.log(AppLogger.STOCK_LOG, "upload category failed");
      return false;
    }
    return true;
  }

  @Override
  public final void commit()
  {
    this.context.logCategory();
  }
}
