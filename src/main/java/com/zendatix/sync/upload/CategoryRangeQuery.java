/*
 * Supplies the categoryStart to categoryEnd window from the CategoryUpload's shared context as
 * quoted, formatted time literals; CategorySync sets categoryStart just before the run.
 */
package com.zendatix.sync.upload;

final class CategoryRangeQuery extends TimeRangeUploader {
    private CategoryUpload categorySync;

    CategoryRangeQuery(String timeColumn, CategoryUpload categorySync) {
        super(timeColumn);
        this.categorySync = categorySync;
    }

    @Override
    public String getFromValue() {
        return "'" + dateFormat.format(this.categorySync.context.categoryStart) + "'";
    }

    @Override
    public String getToValue() {
        return "'" + dateFormat.format(this.categorySync.context.categoryEnd) + "'";
    }
}
