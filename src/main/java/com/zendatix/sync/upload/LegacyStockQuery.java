/*
 * Builds the paged query for the full L_Stocks upload. It joins Store for the store name and reads
 * rows upward from the saved legacyStockStart, with no upper bound, in ascending order.
 */
package com.zendatix.sync.upload;

/**
 * 遗留库存查询 - 查询L_Stocks表的历史库存数据
 */
final class LegacyStockQuery extends TimeRangeUploader {
    private LegacyStockSync source;
    private int pageSize;

    LegacyStockQuery(String timeColumn, LegacyStockSync source, int pageSize) {
        super(timeColumn);
        this.source = source;
        this.pageSize = pageSize;
    }

    @Override
    public final String getColumns() {
        return "L_Stocks.*, Store.Name as StoreName";
    }

    @Override
    public final String getJoin() {
        return "left join Store on L_Stocks.Ckcode = Store.Ckcode";
    }

    @Override
    public final String getFromValue() {
        // The cursor is read on each call. After LegacyStockSync.updateFilterRange stores a page's
        // highest value, the next page starts from there.
        return "" + this.source.context.legacyStockStart;
    }

    @Override
    public final String getToValue() {
        return "" + LegacyStockSync.getMaxValue();
    }

    @Override
    public final String getOrderDirection() {
        return "asc";
    }

    @Override
    public final int getTop() {
        return this.pageSize;
    }
}
