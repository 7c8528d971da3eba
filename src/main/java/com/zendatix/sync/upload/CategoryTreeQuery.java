/*
 * Flattened child relation that looks up an item's category by Cpcode through Goods into
 * B_Category, exposing Parentcode as LBParentcode so the nested ParentCategoryLookupQuery can
 * fetch the parent category.
 */
package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.List;

final class CategoryTreeQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return true;
    }

    @Override
    public String getAlias() {
        return "category";
    }

    @Override
    public List getSubQueries() {
        List queries = new ArrayList();
        queries.add(new ParentCategoryLookupQuery());
        return queries;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        // Matched ignoring case; other keys give null, and quotes in the code are doubled.
        if (key.equalsIgnoreCase("Cpcode")) {
            return "SELECT c.Lbname,c.Lbcode,c.Parentcode as LBParentcode from Goods g left join B_Category c on g.Lbcode = c.Lbcode where g.Cpcode = '"
                    + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
