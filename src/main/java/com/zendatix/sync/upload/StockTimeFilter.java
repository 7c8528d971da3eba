/*
 * Time filter for the stock changelog query. It selects every changelog column plus the store name
 * through a left join on Ckcode, takes its bounds from changedStockStart and changedStockLast, and
 * orders by LogID ascending.
 */
package com.zendatix.sync.upload;

final class StockTimeFilter extends TimeRangeUploader
{
  private StockChangelogSync stockSync;

  StockTimeFilter(String timeColumn, StockChangelogSync stockSync)
  {
    super(timeColumn);
    this.stockSync = stockSync;
  }

  @Override
  public final String getColumns()
  {
    return "z_changelogs_stocks.*, Store.Name as StoreName";
  }

  @Override
  public final String getJoin()
  {
    return "left join Store on z_changelogs_stocks.Ckcode  = Store.Ckcode";
  }

  @Override
  public final String getFromValue()
  {
    return "'" + dateFormat.format(this.stockSync.context.changedStockStart) + "'";
  }

  @Override
  public final String getToValue()
  {
    return "'" + dateFormat.format(this.stockSync.context.changedStockLast) + "'";
  }

  @Override
  public final String buildOrder()
  {
    // Only the order changes; getOrderDirection stays "desc", so buildFilter still gives "column <
    // start and column > last".
    return " order by LogID asc";
  }
}
