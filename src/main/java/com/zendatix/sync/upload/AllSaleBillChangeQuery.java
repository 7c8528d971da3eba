/*
 * Builds the time-range query over the z_changelogs_allsalebill change table for
 * ChangedAllSaleBillSync. The table name and both window bounds are read from that sync and its
 * shared SyncStats on each call. Rows are joined to Posname and Operator for point-of-sale and
 * operator names, and are ordered by LogID.
 */
package com.zendatix.sync.upload;

final class AllSaleBillChangeQuery extends TimeRangeUploader {
    private ChangedAllSaleBillSync changeSync;
    private int top;

    AllSaleBillChangeQuery(String timeColumn, ChangedAllSaleBillSync changeSync, int top) {
        super(timeColumn);
        this.changeSync = changeSync;
        this.top = top;
    }

    @Override
    public String getColumns() {
        return this.changeSync.getTable() + ".*, Posname.Code as PosCode,Posname.Name as PosName,Posname.PosCkSet as PosCkSet, Operator.Ryname as Ryname ";
    }

    @Override
    public String getJoin() {
        return "left join Posname on " + this.changeSync.getTable() + ".Posid = Posname.Posid left join Operator on "
                + this.changeSync.getTable() + ".Userid  = Operator.Rycode  ";
    }

    @Override
    public String getFromValue() {
        // Read from the shared context on each call; BillSync sets changedBillStart just before
        // runSync.
        return "'" + dateFormat.format(this.changeSync.context.changedBillStart) + "'";
    }

    @Override
    public String getToValue() {
        // changedBillLast changes as ChangedAllSaleBillSync.updateFilterRange stores each page's
        // from bound, so this value can differ between calls.
        return "'" + dateFormat.format(this.changeSync.context.changedBillLast) + "'";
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
