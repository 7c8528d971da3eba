package com.zendatix.sync.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zendatix.sync.SyncStats;
import com.zendatix.sync.cloud.CloudClient;
import com.zendatix.sync.log.AppLogger;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class GoodsUpload extends SyncTask
{
  /**
   * Cpcode values already seen by this task instance, across all its batches.
   */
  private Set uploadedCodes = new HashSet();

  public GoodsUpload(SyncStats paramSyncStats, String paramString)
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
    return "Goods";
  }

  public static String getTimeColumn()
  {
    return "leTime";
  }

  /**
   * Only the second bound is kept, as the new goods start.
   */
  @Override
  public final void updateFilterRange(long paramLong1, long paramLong2)
  {
    this.context.goodsStart = paramLong2;
  }

  /**
   * The end is saved to "goods.end" at once, so a later run reads it back.
   */
  @Override
  public final void saveEnd(long paramLong)
  {
    SyncStats localSyncStats = this.context;
    localSyncStats.goodsEnd = paramLong;
    localSyncStats.iniStore.setLong("goods.end", paramLong);
    localSyncStats.iniStore.save();
    AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "] Update next goods end to " + dateFormat.format(new Date(paramLong)));
  }

  /**
   * The counters add up across calls, and each call counts as one query.
   */
  @Override
  public final void recordCount(int paramInt1, int paramInt2)
  {
    SyncStats localSyncStats = this.context;
    localSyncStats.goodsCount += paramInt1;
    localSyncStats.goodsBlockSize += paramInt2;
    localSyncStats.goodsQueries += 1;
    localSyncStats.iniStore.setInt("goods.count", localSyncStats.goodsCount);
    localSyncStats.iniStore.setInt("goods.block.size", localSyncStats.goodsBlockSize);
    localSyncStats.iniStore.setInt("goods.queries", localSyncStats.goodsQueries);
    localSyncStats.iniStore.save();
  }

  @Override
  public final boolean upload(JSONObject paramJSONObject)
  {
    String str = paramJSONObject.toJSONString();
    System.out.println(str);
    AppLogger.write(AppLogger.STOCK_LOG, str + "\n");
    boolean bool = CloudClient.upload("/api/s12dw/goods/saveOrUpdate", str);
    if (!bool)
    {
      AppLogger.log(AppLogger.STOCK_LOG, "upload goods failed");
      return false;
    }
    // drop rows whose goods code was already seen and remember the new ones
    JSONArray localJSONArray = paramJSONObject.getJSONArray("data");
    // Walks backward so removing index i leaves the entries not yet visited in place. This runs
    // only after a successful post, so the posted payload still held the repeats. Removal only
    // changes the object the caller keeps.
    for (int i = localJSONArray.size() - 1; i >= 0; i--)
    {
      JSONObject localJSONObject = localJSONArray.getJSONObject(i);
      String str1 = localJSONObject.getString("Cpcode");
      if (this.uploadedCodes.contains(str1))
      {
        localJSONArray.remove(i);
      }
      else
      {
        this.uploadedCodes.add(str1);
      }
    }
    // Logs the total of distinct codes so far, not the size of this batch.
    AppLogger.log(AppLogger.STOCK_LOG, "   upload: " + this.uploadedCodes.size());
    return true;
  }

  @Override
  public final void commit()
  {
    this.context.logGoods();
  }
}
