/*
 * Sync task for the Goods table, built like the category task. It uses the leTime column, keeps
 * goods progress in SyncStats, saves it to iniStore and posts each page to the goods saveOrUpdate
 * endpoint. After a successful post it also tracks the Cpcode values this instance has seen and
 * removes repeated rows from the result.
 */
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
   * Cpcode values from each successful upload of this instance; the set is never cleared.
   */
  private Set uploadedCodes = new HashSet();

  public GoodsUpload(SyncStats context, String tag)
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
    return "Goods";
  }

  public static String getTimeColumn()
  {
    return "leTime";
  }

  @Override
  public final void updateFilterRange(long value, long minimum)
  {
    // The minimum of the page becomes the next goodsStart, which GoodsTimeFilter reads on the next
    // query.
    this.context.goodsStart = minimum;
  }

  @Override
  public final void saveEnd(long end)
  {
    this.context.goodsEnd = end;
    this.context.iniStore.setLong("goods.end", end);
    this.context.iniStore.save();
    AppLogger.log(AppLogger.STOCK_LOG, "[" + this.tag + "] Update next goods end to " + dateFormat.format(new Date(end)));
  }

  @Override
  public final void recordCount(int count, int size)
  {
    // Counters accumulate and are saved to iniStore after every call.
    this.context.goodsCount += count;
    this.context.goodsBlockSize += size;
    this.context.goodsQueries += 1;
    this.context.iniStore.setInt("goods.count", this.context.goodsCount);
    this.context.iniStore.setInt("goods.block.size", this.context.goodsBlockSize);
    this.context.iniStore.setInt("goods.queries", this.context.goodsQueries);
    this.context.iniStore.save();
  }

  @Override
  public final boolean upload(JSONObject result)
  {
    String json = result.toJSONString();
    System.out.println(json);
    AppLogger.write(AppLogger.STOCK_LOG, json + "\n");
    boolean ok = CloudClient.upload("/api/s12dw/goods/saveOrUpdate", json);
    if (!ok)
    {
      AppLogger.log(AppLogger.STOCK_LOG, "upload goods failed");
      return false;
    }
    // drop rows whose goods code was already seen and remember the new ones
    JSONArray rows = result.getJSONArray("data");
    // Walks backwards so that removing index i does not shift rows not yet visited. Example: codes
    // [A, B, A] give i=2 adding A, i=1 adding B, i=0 removing A, which leaves [B, A].
    for (int i = rows.size() - 1; i >= 0; i--)
    {
      JSONObject row = rows.getJSONObject(i);
      String code = row.getString("Cpcode");
      if (this.uploadedCodes.contains(code))
      {
        rows.remove(i);
      }
      else
      {
        this.uploadedCodes.add(code);
      }
    }
    // Logs the running number of distinct codes, not the size of this page.
    AppLogger.log(AppLogger.STOCK_LOG, "   upload: " + this.uploadedCodes.size());
    return true;
  }

  @Override
  public final void commit()
  {
    this.context.logGoods();
  }
}
