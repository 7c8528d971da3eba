/*
 * Builds the page query for VcToPaySync from the same changedPayStart and changedPayLast bounds as
 * the changelog query. It keeps the inherited columns and join and orders by LogID.
 */
package com.zendatix.sync.upload;

/** 收款变更查询 - 按收款同步的起止时间范围查询，按LogID排序 */
final class VcToPayQuery extends TimeRangeUploader {
    private VcToPaySync source;

    VcToPayQuery(String timeColumn, VcToPaySync source) {
        super(timeColumn);
        this.source = source;
    }

    @Override
    public final String getFromValue() {
        return "'" + dateFormat.format(this.source.context.changedPayStart) + "'";
    }

    @Override
    public final String getToValue() {
        return "'" + dateFormat.format(this.source.context.changedPayLast) + "'";
    }

    @Override
    public final String buildOrder() {
        return " order by LogID asc";
    }
}
