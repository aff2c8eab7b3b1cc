/*
 * ORMLite DAO base that gives its subclasses a get-all and a delete-all, each logging at debug
 * level how many rows it touched, tagged with the concrete subclass name.
 */
package com.melmetec.sql;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Класс базового дао с дополнительным функционалом и логом
 */
public abstract class BaseDaoEx<T, ID> extends BaseDaoImpl<T, ID> {
	/**
	 * Taken from the runtime class, so log lines show the subclass name rather than BaseDaoEx.
	 */
	private final String TAG = this.getClass().getSimpleName();

	protected BaseDaoEx(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<T> getAll() throws SQLException {
		List<T> models = queryForAll();
		Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + models.size() + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		return models;
	}

	public void deleteAll() throws SQLException {
		// A delete builder with no where clause removes every row in the table; num is the number
		// of rows removed.
		int num = deleteBuilder().delete();
		Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + num + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	}
}
