/*
 * Flattened child relation, nested under CategoryTreeQuery, that fetches the parent category's
 * name and code from B_Category by the LBParentcode that query exposes.
 */
package com.zendatix.sync.upload;

import java.util.List;

final class ParentCategoryLookupQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return true;
    }

    @Override
    public String getAlias() {
        return "parentCategory";
    }

    @Override
    public List getSubQueries() {
        return null;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        if (key.equalsIgnoreCase("LBParentcode")) {
            // A null parent code yields null here; without this check String.valueOf would produce
            // the text null and query Lbcode = 'null'.
            if (value == null) {
                return null;
            }
            return "SELECT Lbname , Lbcode  from B_Category where Lbcode = '" + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
