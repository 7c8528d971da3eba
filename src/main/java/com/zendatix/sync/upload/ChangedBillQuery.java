/*
 * Builds the time-range query over the shared z_changelogs table for ChangedBillSync, joining each
 * change row's StrKey1 to allSaleBill.foli and adding point-of-sale and operator names. Only
 * LogID, LogTime and InsOrUpd come from the change row. The bill columns come from allSaleBill
 * through a left join, so a change whose bill is gone still yields a row with null bill fields.
 */
package com.zendatix.sync.upload;

final class ChangedBillQuery extends TimeRangeUploader {
    private ChangedBillSync changeSync;
    private int top;

    ChangedBillQuery(String timeColumn, ChangedBillSync changeSync, int top) {
        super(timeColumn);
        this.changeSync = changeSync;
        this.top = top;
    }

    @Override
    public String getColumns() {
        return this.changeSync.getTable() + ".LogID, " + this.changeSync.getTable() + ".LogTime, " + this.changeSync.getTable()
                + ".InsOrUpd, allSaleBill.*, Posname.Code as PosCode,Posname.Name as PosName,Posname.PosCkSet as PosCkSet, Operator.Ryname as Ryname ";
    }

    @Override
    public String getJoin() {
        return "left join allSaleBill on " + this.changeSync.getTable()
                + ".StrKey1 = allSaleBill.foli left join Posname on allSaleBill.Posid = Posname.Posid left join Operator on allSaleBill.Userid  = Operator.Rycode  ";
    }

    @Override
    public String getFromValue() {
        return "'" + dateFormat.format(this.changeSync.context.changedBillStart) + "'";
    }

    @Override
    public String getToValue() {
        return "'" + dateFormat.format(this.changeSync.context.changedBillLast) + "'";
    }
    @Override
    public String buildFilter() {
        // Narrows the inherited time filter to allsalebill changes, since sale changes share
        // z_changelogs.
        return super.buildFilter() + " and " + this.changeSync.getTable() + ".TableName = 'allsalebill'";
    }
    @Override
    public int getTop() {
        return top;
    }

    @Override
    public String buildOrder() {
        return " order by LogID asc";
    }
}
