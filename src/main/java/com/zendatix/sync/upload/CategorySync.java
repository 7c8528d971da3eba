/*
 * Runs a single category upload: categoryStart is set one day (86400000 ms) past now, then
 * CategoryUpload runs with a CategoryRangeQuery, no child relations and -1L.
 */
package com.zendatix.sync.upload;

import com.zendatix.sync.PeriodicTask;
import com.zendatix.sync.SyncStats;

public final class CategorySync {
    public static void syncCategories(final PeriodicTask periodic, final SyncStats context) {
        context.categoryStart = System.currentTimeMillis() + 86400000L;
        final CategoryUpload task = new CategoryUpload(context, "Category");
        final CategoryRangeQuery query = new CategoryRangeQuery(CategoryUpload.getTimeColumn(), task);
        task.runSync(periodic, query, null, -1L, "category");
    }
}
