/*
 * Flattened category lookup for wholesale items. From Cpcode it joins Goods to B_Category,
 * renaming Parentcode to LBParentcode so the nested ParentCategoryQuery receives that key.
 */
package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.List;

final class WholeSaleCategoryQuery extends ChildRelation {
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
        queries.add(new ParentCategoryQuery());
        return queries;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        // Only Cpcode, in any case, yields SQL; other keys give null and quotes in the value are
        // doubled.
        if (key.equalsIgnoreCase("Cpcode")) {
            return "SELECT c.Lbname,c.Lbcode,c.Parentcode as LBParentcode from Goods g left join B_Category c on g.Lbcode = c.Lbcode where g.Cpcode = '"
                    + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
