/*
 * Opens the app's SQLite database through ORMLite, creates the address, history and performer
 * tables, and hands out one DAO per table. Each DAO getter builds its DAO on the first call and
 * reuses it afterwards, and all three DAOs share one LRU object cache. Any schema version change
 * drops all three tables and recreates them, so stored rows do not survive an upgrade.
 */
package com.melmetec.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melmetec.sql.model.HistoryAddressModel;
import com.melmetec.sql.model.MyAddressModel;
import com.melmetec.sql.model.PerformersModel;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final static String TAG = DatabaseHelper.class.getSimpleName();

	private final static String DATABASE_NAME = "taxiua.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, and onUpgrade wipes every table.
	 */
	private static final int DATABASE_VERSION = 17;

	private MyAddressDao myAddressDao = null;
	private HistoryAddressDao historyAddressDao = null;
	private PerformersDao performersDao = null;
	private ObjectCache daoCache;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A table that fails to create is rethrown as an unchecked exception, so opening the
		// database fails rather than continuing with a partial schema.
		try {
			TableUtils.createTable(connectionSource, MyAddressModel.class);
			TableUtils.createTable(connectionSource, HistoryAddressModel.class);
			TableUtils.createTable(connectionSource, PerformersModel.class);
		} catch (SQLException e) {
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(" + DATABASE_NAME + ")");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The true flag makes a failing drop, such as one for a missing table, return without
			// throwing.
			TableUtils.dropTable(connectionSource, MyAddressModel.class, true);
			TableUtils.dropTable(connectionSource, HistoryAddressModel.class, true);
			TableUtils.dropTable(connectionSource, PerformersModel.class, true);
			// Reuses onCreate, so every upgrade ends with the same fresh schema that a new install
			// gets.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
			throw new RuntimeException(e);
		}
	}

	public MyAddressDao getMyAddressDao() throws SQLException {
		if (myAddressDao == null) {
			myAddressDao = new MyAddressDao(getConnectionSource(), MyAddressModel.class);
			// Attaching the shared cache lets repeated lookups by id return cached objects instead
			// of re-reading the rows.
			myAddressDao.setObjectCache(getDaoCache());
		}
		return myAddressDao;
	}

	public HistoryAddressDao getHistoryAddressDao() throws SQLException {
		if (historyAddressDao == null) {
			historyAddressDao = new HistoryAddressDao(getConnectionSource(), HistoryAddressModel.class);
			historyAddressDao.setObjectCache(getDaoCache());
		}
		return historyAddressDao;
	}

	public PerformersDao getPerformersDao() throws SQLException {
		if (performersDao == null) {
			performersDao = new PerformersDao(getConnectionSource(), PerformersModel.class);
			performersDao.setObjectCache(getDaoCache());
		}
		return performersDao;
	}

	private ObjectCache getDaoCache() {
		if (daoCache == null) {
			// Created once and handed to all three DAOs.
			daoCache = new LruObjectCache(50);
		}
		return daoCache;
	}

	@Override
	public void close() {
		super.close();
		// The next getMyAddressDao call after close builds a new address DAO.
		myAddressDao = null;
	}
}
