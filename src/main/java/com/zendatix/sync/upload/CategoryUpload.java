package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;

/**
 * Upload task for the B_Category table. Its progress lives in the category fields of the shared
 * SyncStats and in the ini store.
 */
public final class CategoryUpload extends SyncTask
{
  public CategoryUpload(SyncStats paramSyncStats, String paramString)
  {
    super(paramSyncStats, paramString);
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

  /**
   * Only the second bound is kept, as the new category start. The first argument is ignored.
   */
  @Override
  public final void updateFilterRange(long paramLong1, long paramLong2)
  {
    this.context.categoryStart = paramLong2;
  }

  /**
   * The end goes to memory and to "category.end" and is saved at once, so a later run reads it
   * back.
   */
  @Override
  public final void saveEnd(long paramLong)
  {
    SyncStats localSyncStats = this.context;
    localSyncStats.categoryEnd = paramLong;
    localSyncStats.iniStore.setLong("category.end", paramLong);
    localSyncStats.iniStore.save();
    AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "] Update next category end to " + dateFormat.format(new Date(paramLong)));
  }

  /**
   * The counters add up across calls. Each call counts as one query, and all three are saved
   * together.
   */
  @Override
  public final void recordCount(int paramInt1, int paramInt2)
  {
    SyncStats localSyncStats = this.context;
    localSyncStats.categoryCount += paramInt1;
    localSyncStats.categoryBlockSize += paramInt2;
    localSyncStats.categoryQueries += 1;
    localSyncStats.iniStore.setInt("category.count", localSyncStats.categoryCount);
    localSyncStats.iniStore.setInt("category.block.size", localSyncStats.categoryBlockSize);
    localSyncStats.iniStore.setInt("category.queries", localSyncStats.categoryQueries);
    localSyncStats.iniStore.save();
  }

  @Override
  public final boolean upload(JSONObject paramJSONObject)
  {
    String str = paramJSONObject.toJSONString();
    System.out.println(str);
    AppLogger.write(AppLogger.STOCK_LOG, str + "\n");
    boolean bool = CloudClient.upload("/api/s12dw/category/saveOrUpdate", str);
    // A failed upload returns false without touching the counters or the stored end.
    if (!bool)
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
