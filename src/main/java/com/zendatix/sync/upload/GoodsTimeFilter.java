/*
 * Time filter for goods queries whose bounds are read from the goods task's SyncStats on each
 * query, so new goodsStart or goodsEnd values apply to the next page.
 */
package com.zendatix.sync.upload;

final class GoodsTimeFilter extends TimeRangeUploader
{
  private GoodsUpload goodsSync;
  private int top;

  GoodsTimeFilter(String timeColumn, GoodsUpload goodsSync, int top)
  {
    super(timeColumn);
    this.goodsSync = goodsSync;
    this.top = top;
  }

  @Override
  public final String getFromValue()
  {
    // Adds 10 ms to the start; under the default "desc" direction this bound becomes "leTime <
    // start + 10 ms".
    return "'" + dateFormat.format(this.goodsSync.context.goodsStart + 10L) + "'";
  }

  @Override
  public final String getToValue()
  {
    return "'" + dateFormat.format(this.goodsSync.context.goodsEnd) + "'";
  }

  @Override
  public final int getTop()
  {
    // Page size is fixed by the constructor, which takes it from sql.goods.top.
    return this.top;
  }
}
