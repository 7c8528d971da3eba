/*
 * Unflattened child relation that loads a wholesale bill's DT_WholeSale lines by Foli under the
 * wholeSaleItem alias, adding each product's Pm from Goods, and nests WholeSaleCategoryQuery for
 * the item category.
 */
package com.zendatix.sync.upload;

import java.util.ArrayList;
import java.util.List;

final class WholeSaleItemQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return false;
    }

    @Override
    public String getAlias() {
        return "wholeSaleItem";
    }

    @Override
    public List getSubQueries() {
        List queries = new ArrayList();
        queries.add(new WholeSaleCategoryQuery());
        return queries;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        // The key is compared ignoring case, other keys return null, and quotes in the value are
        // doubled so it stays inside the literal.
        if (key.equalsIgnoreCase("Foli")) {
            return "select DT_WholeSale.*, Goods.Pm as Pm from DT_WholeSale left join Goods on DT_WholeSale.Cpcode = Goods.Cpcode where Foli = '"
                    + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
