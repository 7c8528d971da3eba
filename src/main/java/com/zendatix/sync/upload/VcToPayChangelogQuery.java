/*
 * Builds the page query for SalePayChangelogSync. It reads z_changelogs rows of type vctopay,
 * joins them to their L_VcToPay rows, bounds them by changedPayStart and changedPayLast in the
 * shared stats, and orders them by LogID.
 */
package com.zendatix.sync.upload;

/** VcToPay变更日志查询 - 使用z_changelogs和L_VcToPay表JOIN查询变更的收款记录 */
final class VcToPayChangelogQuery extends TimeRangeUploader {
    private SalePayChangelogSync source;

    VcToPayChangelogQuery(String timeColumn, SalePayChangelogSync source) {
        super(timeColumn);
        this.source = source;
    }

    @Override
    public final String getColumns() {
        return ChangelogSync.TABLE_NAME + ".LogID, " + ChangelogSync.TABLE_NAME + ".LogTime, " + ChangelogSync.TABLE_NAME + ".InsOrUpd, L_VcToPay.* ";
    }

    @Override
    public final String getJoin() {
        // A left join keeps log rows whose pay bill has gone; their pay columns come back null.
        return "left join L_VcToPay on " + ChangelogSync.TABLE_NAME + ".StrKey1 = L_VcToPay.Foli ";
    }

    @Override
    public final String getFromValue() {
        // Both bounds are read on each fetch, so a changedPayLast moved by updateFilterRange takes
        // effect on the next page.
        return "'" + dateFormat.format(this.source.context.changedPayStart) + "'";
    }

    @Override
    public final String getToValue() {
        return "'" + dateFormat.format(this.source.context.changedPayLast) + "'";
    }

    @Override
    public final String buildFilter() {
        return super.buildFilter() + " and " + ChangelogSync.TABLE_NAME + ".TableName = 'vctopay'";
    }

    @Override
    public final String buildOrder() {
        return " order by LogID asc";
    }
}
