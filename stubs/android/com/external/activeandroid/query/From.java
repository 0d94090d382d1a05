// Stand-in for ActiveAndroid's From: a SELECT (or DELETE) on one table; where() clauses are ANDed, args bound.
package com.external.activeandroid.query;

import android.database.Cursor;

import com.external.activeandroid.ActiveAndroid;
import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere = "", mOrder = "";
	private final List<String> mArgs = new ArrayList<String>();

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere += (mWhere.isEmpty() ? " WHERE (" : " AND (") + clause + ")";
		for (Object a : args) mArgs.add(String.valueOf(a));
		return this;
	}

	public From orderBy(String orderBy) {
		mOrder = " ORDER BY " + orderBy;
		return this;
	}

	/** The rows read into new instances; a Delete runs and returns null. */
	public <T> List<T> execute() {
		if (mDelete) {
			ActiveAndroid.open(mType).execSQL("DELETE FROM " + ActiveAndroid.table(mType) + mWhere, mArgs.toArray());
			return null;
		}
		return ActiveAndroid.rows(mType, mWhere + mOrder, mArgs.toArray(new String[0]));
	}

	public <T> T executeSingle() {
		// Reads every match and keeps the first; ActiveAndroid's executeSingle adds LIMIT 1 to the
		// query instead.
		List<T> list = execute();
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public int count() {
		try (Cursor c = ActiveAndroid.open(mType).rawQuery("SELECT COUNT(*) FROM " + ActiveAndroid.table(mType) + mWhere,
				mArgs.toArray(new String[0]))) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
