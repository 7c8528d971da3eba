/*
 * Stores bill and sale codes with their times in a SQLite file in the working directory, creating
 * the schema only when the file does not yet exist. Callers get a connection from openConnection
 * and pass it to the static methods, each of which opens and closes its own statement but leaves
 * the connection to the caller. The static tablesMissing flag links openConnection with
 * deleteDatabase, which drops the tables, deletes the file and re-arms schema creation.
 */
package com.zendatix.sync.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyncDatabase {

	private static String dbFileName = "s12sync.db";
	/**
	 * Starts true so the first openConnection checks for the file; once false it is not rechecked
	 * until deleteDatabase sets it back.
	 */
	private static boolean tablesMissing = true;

	public static synchronized Connection openConnection() throws ClassNotFoundException,
			SQLException {
		Connection c = null;
		Statement stmt = null;

		// Existence is checked before connecting, since opening a SQLite connection creates the
		// file and the check would then always pass.
		if (tablesMissing) {
			File dbFile = new File(dbFileName);
			tablesMissing = !dbFile.exists();
		}

		Class.forName("org.sqlite.JDBC");
		c = DriverManager.getConnection("jdbc:sqlite:" + dbFileName);

		// Runs only when the file was absent, so an existing file is taken to already hold both
		// tables and their indexes.
		if (tablesMissing) {
			stmt = c.createStatement();
			stmt.executeUpdate("CREATE TABLE bills ("
					+ " code           TEXT    NOT NULL, "
					+ " time         LONG    NOT NULL )");
			stmt.executeUpdate("CREATE INDEX bills_idx_code ON bills (code);");
			stmt.executeUpdate("CREATE INDEX bills_idx_time ON bills (time);");
			stmt.executeUpdate("CREATE TABLE sales ("
					+ " code           TEXT    NOT NULL, "
					+ " time         LONG    NOT NULL, "
					+ " jhdate        LONG    )");
			stmt.executeUpdate("CREATE INDEX sales_idx_code ON sales (code);");
			stmt.executeUpdate("CREATE INDEX sales_idx_time ON sales (time);");
			stmt
					.executeUpdate("CREATE INDEX sales_idx_jhdate ON sales (jhdate);");
			stmt.close();
			tablesMissing = false;
		}
		return c;
	}

	public static void insertBill(Connection conn, String code, long time)
			throws SQLException {
		PreparedStatement stmt = conn
				.prepareStatement("INSERT INTO bills (code,time) VALUES (?, ? );");
		// String.valueOf turns a null code into the text "null", so the NOT NULL column still
		// accepts it.
		stmt.setString(1, String.valueOf(code));
		stmt.setLong(2, time);
		stmt.executeUpdate();
		stmt.close();
	}

	public static void insertSale(Connection conn, String code, long time,
			long jhdate) throws SQLException {
		PreparedStatement stmt = conn
				.prepareStatement("INSERT INTO sales (code,time,jhdate) VALUES (?, ?, ? );");
		stmt.setString(1, String.valueOf(code));
		stmt.setLong(2, time);
		stmt.setLong(3, jhdate);
		stmt.executeUpdate();
		stmt.close();
	}

	public static boolean hasBill(Connection conn, String code)
			throws SQLException {
		PreparedStatement stmt = conn
				.prepareStatement("SELECT * FROM bills where code= ?;");
		stmt.setString(1, String.valueOf(code));
		ResultSet rs = stmt.executeQuery();
		boolean found = false;
		// Only the first matching row is read, so any number of rows with this code counts as
		// found; both outcomes are also printed to standard output.
		if (rs.next()) {
			found = true;
			System.out.println(">>> found " + rs.getString("code"));
		} else {
			System.out.println(">>> not found " + code);
		}
		rs.close();
		stmt.close();
		return found;
	}

	public static boolean hasSale(Connection conn, String code)
			throws SQLException {
		PreparedStatement stmt = conn
				.prepareStatement("SELECT * FROM sales where code= ?;");
		stmt.setString(1, String.valueOf(code));
		ResultSet rs = stmt.executeQuery();
		boolean found = false;
		if (rs.next()) {
			found = true;
			System.out.println(">>> found " + rs.getString("code"));
		} else {
			System.out.println(">>> not found " + code);
		}
		rs.close();
		stmt.close();
		return found;
	}

	/**
	 * Returns codes of sales whose jhdate lies in the inclusive range, with max before min: max 20
	 * and min 10 returns jhdate 10 through 20, and min above max yields an empty list.
	 */
	public static List findSalesBetween(Connection conn, long max, long min)
			throws SQLException {
		List list = new ArrayList();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT * FROM sales WHERE jhdate <= "
				+ max + " AND jhdate >= " + min + ";");
		while (rs.next()) {
			list.add(rs.getString("code"));
		}
		rs.close();
		stmt.close();
		return list;
	}

	public static void deleteSales(Connection conn, List list)
			throws SQLException {
		PreparedStatement stmt = conn
				.prepareStatement("DELETE FROM sales WHERE code = ?;");
		// The one prepared statement is rebound per element; each element must be a String or the
		// cast throws, and each delete removes every sale row with that code.
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String s = (String) iter.next();
			stmt.setString(1, String.valueOf(s));
			stmt.executeUpdate();
		}
		stmt.close();
	}

	public static int countBills(Connection conn) throws SQLException {
		int result = 0;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT count(*) FROM bills;");
		if (rs.next()) {
			result = rs.getInt(1);
		}
		rs.close();
		stmt.close();
		return result;
	}

	public static int countSales(Connection conn) throws SQLException {
		int result = 0;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT count(*) FROM sales;");
		if (rs.next()) {
			result = rs.getInt(1);
		}
		rs.close();
		stmt.close();
		return result;
	}

	/**
	 * Returns at once when there is no file, so no empty database is created just to be dropped.
	 */
	public static void deleteDatabase() {
		if (!new File(dbFileName).exists()) {
			return;
		}
		Connection c = null;
		Statement stmt = null;
		try {
			c = openConnection();
			stmt = c.createStatement();
			stmt.executeUpdate("DROP TABLE bills;");
			stmt.executeUpdate("DROP TABLE sales;");
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}

		// The file is deleted even when dropping the tables failed; File.delete signals failure by
		// returning false, so the message prints either way.
		try {
			new File(dbFileName).delete();
			System.out.println(dbFileName + " deleted");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Makes the next openConnection look for the file again and recreate the schema.
		tablesMissing = true;
	}
	
}
