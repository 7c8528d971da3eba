/*
 * Supplies the SQL fragments for reading stock changes from the changelog table, for
 * TimeRangeUploader to combine. The fragments are the selected columns, the joins to L_Stocks and
 * Store, a time window taken from the ChangelogSync context, an extra TableName filter and the
 * ordering by LogID.
 */
package com.zendatix.sync.upload;

final class StockChangelogQuery extends TimeRangeUploader {

	private ChangelogSync changelogSync;

	StockChangelogQuery(String timeColumn, ChangelogSync changelogSync) {
		super(timeColumn);
		this.changelogSync = changelogSync;
	}

	@Override
	public String getColumns() {
		return ChangelogSync.TABLE_NAME + ".LogID, " + ChangelogSync.TABLE_NAME + ".LogTime, "
				+ ChangelogSync.TABLE_NAME + ".InsOrUpd, L_Stocks.*, Store.Name as StoreName ";
	}

	@Override
	public String getJoin() {
		// Each changelog row is matched to one stock row by StrKey1 = Ckcode, StrKey2 = Cpcode and
		// IntKey1 = AutoId. The left joins keep changelog rows whose stock row no longer exists,
		// with null stock columns.
		return "left join L_Stocks on " + ChangelogSync.TABLE_NAME + ".StrKey1 = L_Stocks.Ckcode and " + ChangelogSync.TABLE_NAME + ".StrKey2 = L_Stocks.Cpcode and " + ChangelogSync.TABLE_NAME + ".IntKey1 = L_Stocks.AutoId left join Store on L_Stocks.Ckcode  = Store.Ckcode";
	}

	@Override
	public String getFromValue() {
		// Both bounds are quoted date literals produced by the inherited dateFormat from the
		// context's changedStockStart and changedStockLast.
		return "'" + dateFormat.format(this.changelogSync.context.changedStockStart) + "'";
	}

	@Override
	public String getToValue() {
		return "'" + dateFormat.format(this.changelogSync.context.changedStockLast) + "'";
	}

	@Override
	public String buildFilter() {
		// Appended to the base filter with "and", limiting the rows to changes logged for the
		// stocks table.
		return super.buildFilter() + " and " + ChangelogSync.TABLE_NAME + ".TableName = 'stocks'";
	}

	@Override
	public String buildOrder() {
		// Ascending LogID returns the changes in the order they were logged.
		return " order by LogID asc";
	}
}
