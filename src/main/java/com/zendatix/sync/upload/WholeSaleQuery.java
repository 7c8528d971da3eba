/*
 * Builds the BL_WholeSale query for LegacySaleSync, joining L_BillAdinfo for AdTime and Sxyn,
 * Posname for point-of-sale fields and B_business for the customer name as KhName. The window runs
 * from the persisted legacySaleStart to time zero, and top is the value given by the caller.
 */
package com.zendatix.sync.upload;

final class WholeSaleQuery extends TimeRangeUploader {
    private LegacySaleSync legacySync;
    private int top;

    WholeSaleQuery(String timeColumn, LegacySaleSync legacySync, int top) {
        super(timeColumn);
        this.legacySync = legacySync;
        this.top = top;
    }

    @Override
    public String getColumns() {
        return "BL_WholeSale.*, L_BillAdinfo.AdTime, L_BillAdinfo.Sxyn, Posname.Code as PosCode,Posname.Name as PosName,Posname.PosCkSet as PosCkSet, B_business.Name as KhName ";
    }

    @Override
    public String getJoin() {
        return "left join L_BillAdinfo on BL_WholeSale.Foli = L_BillAdinfo.Foli left join Posname on BL_WholeSale.Posid = Posname.Posid left join B_business on BL_WholeSale.khcode = B_business.khcode";
    }

    @Override
    public String getFromValue() {
        // Read on each call, so it follows the start that LegacySaleSync.updateFilterRange saves
        // after each page.
        return "'" + dateFormat.format(this.legacySync.context.legacySaleStart) + "'";
    }

    @Override
    public String getToValue() {
        return "'" + dateFormat.format(LegacySaleSync.getZeroTime()) + "'";
    }

    @Override
    public int getTop() {
        return top;
    }
}
