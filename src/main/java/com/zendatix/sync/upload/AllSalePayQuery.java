/*
 * Child relation that attaches a bill's allSalePay rows, with the payment mode name from
 * B_Paymode, under the allSalePay alias, unflattened and with no nested relations.
 */
package com.zendatix.sync.upload;

import java.util.List;

final class AllSalePayQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return false;
    }

    @Override
    public String getAlias() {
        return "allSalePay";
    }

    @Override
    public List getSubQueries() {
        return null;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        // Only the foli key, in any case, yields a query; a value of O'Neil becomes O''Neil so the
        // quote stays inside the literal.
        if (key.equalsIgnoreCase("foli")) {
            return "select allSalePay.*, B_Paymode.Name as PayName from allSalePay LEFT JOIN B_Paymode ON allSalePay.PayMode = B_Paymode.CODE where foli = '"
                    + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
