/*
 * Builds the allSaleBill query for the legacy bill pass, joining point-of-sale and operator names.
 * Its from value is the persisted legacyBillStart, and its to value is always the formatted epoch
 * (time zero).
 */
package com.zendatix.sync.upload;

final class LegacyBillQuery extends TimeRangeUploader {
    private LegacyBillSync legacySync;
    private int top;

    LegacyBillQuery(String timeColumn, LegacyBillSync legacySync, int top) {
        super(timeColumn);
        this.legacySync = legacySync;
        this.top = top;
    }

    @Override
    public String getColumns() {
        return this.legacySync.getTable() + ".*, Posname.Code as PosCode,Posname.Name as PosName,Posname.PosCkSet as PosCkSet, Operator.Ryname as Ryname";
    }

    @Override
    public String getJoin() {
        return "left join Posname on " + this.legacySync.getTable() + ".Posid = Posname.Posid left join Operator on " + this.legacySync.getTable()
                + ".Userid  = Operator.Rycode  ";
    }

    @Override
    public String getFromValue() {
        // legacyBillStart is moved and saved by LegacyBillSync.updateFilterRange as pages finish,
        // and this reads it fresh on each call.
        return "'" + dateFormat.format(this.legacySync.context.legacyBillStart) + "'";
    }

    @Override
    public String getToValue() {
        return "'" + dateFormat.format(LegacyBillSync.getZeroTime()) + "'";
    }

    @Override
    public int getTop() {
        return top;
    }
}
