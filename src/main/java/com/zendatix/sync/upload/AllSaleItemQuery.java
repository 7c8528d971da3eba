/*
 * Child relation that attaches a bill's allSaleItem rows, keyed by foli, under the allSaleItem
 * alias without flattening, and lists CategoryTreeQuery as its nested relation.
 */
package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.List;

final class AllSaleItemQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return false;
    }

    @Override
    public String getAlias() {
        return "allSaleItem";
    }

    @Override
    public List getSubQueries() {
        List queries = new ArrayList();
        queries.add(new CategoryTreeQuery());
        return queries;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        // The key is matched ignoring case and any other key gives null; single quotes in the
        // value are doubled so it stays inside the SQL string literal.
        if (key.equalsIgnoreCase("foli")) {
            return "select * from allSaleItem where FOLI = '" + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
