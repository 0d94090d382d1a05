// Stand-in for ActiveAndroid's Model: save() inserts the row, or updates it once the row has an Id.
package com.external.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
	Long mId;

	public void save() {
		SQLiteDatabase db = ActiveAndroid.open(getClass());
		ContentValues v = new ContentValues();
		try {
			for (Field f : ActiveAndroid.columns(getClass())) {
				String k = ActiveAndroid.quote(f);
				// Other objects are stored as toString(); ActiveAndroid stores a Model field as
				// that model's Id.
				Object o = f.get(this);
				if (o == null) v.putNull(k);
				else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
				else if (o instanceof Float || o instanceof Double) v.put(k, ((Number) o).doubleValue());
				else if (o instanceof Number) v.put(k, ((Number) o).longValue());
				else v.put(k, o.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		String table = ActiveAndroid.table(getClass());
		if (mId == null) mId = db.insert(table, null, v);
		else db.update(table, v, "Id = ?", new String[] { mId.toString() });
	}
}
