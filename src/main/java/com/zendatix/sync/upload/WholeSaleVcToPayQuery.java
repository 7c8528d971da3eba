package com.zendatix.sync.upload;

import java.util.List;

/**
 * Voucher-payment rows of a sale, matched on Foli and kept under the vcToPay alias.
 */
final class WholeSaleVcToPayQuery extends ChildRelation {
    @Override
    public boolean isFlatten() {
        return false;
    }

    @Override
    public String getAlias() {
        return "vcToPay";
    }

    @Override
    public List getSubQueries() {
        return null;
    }

    @Override
    public String buildSubQuery(String key, Object value) {
        if (key.equalsIgnoreCase("Foli")) {
            // Quotes are doubled to keep the value inside the literal.
            return "select * from L_VcToPay where foli = '" + String.valueOf(value).replace("'", "''") + "'";
        }
        return null;
    }
}
