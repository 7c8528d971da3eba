/*
 * Builds the page query for changed sales. It reads z_changelogs rows of type wholesale and joins
 * each one to its BL_WholeSale bill, its bill extra info, its POS and its customer. The log time
 * is bounded by changedSaleStart and changedSaleLast in the shared stats, and at most pageSize
 * rows come back, ordered by LogID.
 */
package com.zendatix.sync.upload;

/** 销售变更查询 - 关联z_changelogs与BL_WholeSale等表查询变更的销售记录 */
final class SaleQuery extends TimeRangeUploader {
    private ChangedSaleSync source;
    private int pageSize;

    SaleQuery(String timeColumn, ChangedSaleSync source, int pageSize) {
        super(timeColumn);
        this.source = source;
        this.pageSize = pageSize;
    }

    @Override
    public final String getColumns() {
        return ChangelogSync.TABLE_NAME + ".LogID, " + ChangelogSync.TABLE_NAME + ".LogTime, " + ChangelogSync.TABLE_NAME
                + ".InsOrUpd, BL_WholeSale.*, L_BillAdinfo.AdTime, L_BillAdinfo.Sxyn, Posname.Code as PosCode,Posname.Name as PosName,Posname.PosCkSet as PosCkSet, B_business.Name as KhName ";
    }

    @Override
    public final String getJoin() {
        // Left joins keep a log row even when its bill no longer exists in BL_WholeSale; the bill
        // columns then come back null.
        return "left join BL_WholeSale on " + ChangelogSync.TABLE_NAME
                + ".StrKey1 = BL_WholeSale.Foli left join L_BillAdinfo on BL_WholeSale.Foli = L_BillAdinfo.Foli left join Posname on BL_WholeSale.Posid = Posname.Posid left join B_business on BL_WholeSale.khcode = B_business.khcode";
    }

    @Override
    public final String getFromValue() {
        return "'" + dateFormat.format(this.source.context.changedSaleStart) + "'";
    }

    @Override
    public final String getToValue() {
        return "'" + dateFormat.format(this.source.context.changedSaleLast) + "'";
    }

    @Override
    public final String buildFilter() {
        // Adds the table-name test to the time range built by TimeRangeUploader, so stock and pay
        // entries in the same log are skipped.
        return super.buildFilter() + " and " + ChangelogSync.TABLE_NAME + ".TableName = 'wholesale'";
    }

    @Override
    public final int getTop() {
        return this.pageSize;
    }

    @Override
    public final String buildOrder() {
        return " order by LogID asc";
    }
}
