// Stand-in for ActiveAndroid: one SQLite file; each Model's table is made from its @Column fields on first use.
package com.external.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteDatabase sDb;
	private static final Set<Class<?>> sMade = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		// The file name is fixed here; ActiveAndroid reads it from the AA_DB_NAME manifest
		// metadata.
		sDb = context.openOrCreateDatabase("babyrecord.db", Context.MODE_PRIVATE, null);
		sMade.clear();
	}

	public static void dispose() {
		sDb.close();
		sDb = null;
		sMade.clear();
	}

	public static void beginTransaction() {
		sDb.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDb.setTransactionSuccessful();
	}

	public static void endTransaction() {
		sDb.endTransaction();
	}

	/** The database, after creating the table of type if this is its first use. */
	public static SQLiteDatabase open(Class<? extends Model> type) {
		// Tables are made on first use and never altered here; ActiveAndroid creates every model's
		// table when the database is created.
		if (sMade.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(type)) {
				Class<?> t = f.getType();
				sql.append(", ").append(quote(f)).append(t == String.class ? " TEXT"
						: t == float.class || t == double.class ? " REAL" : " INTEGER");
			}
			sDb.execSQL(sql.append(')').toString());
		}
		return sDb;
	}

	public static String table(Class<?> type) {
		return '"' + type.getAnnotation(Table.class).name() + '"';
	}

	/** Rows of "SELECT * FROM table" + tail, each read into a new instance of type. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(Class<? extends Model> type, String tail, String[] args) {
		List<T> list = new ArrayList<T>();
		try (Cursor c = open(type).rawQuery("SELECT * FROM " + table(type) + tail, args)) {
			while (c.moveToNext()) {
				Model m = type.getDeclaredConstructor().newInstance();
				m.mId = c.getLong(c.getColumnIndex("Id"));
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
					Class<?> t = f.getType();
					if (t == String.class) f.set(m, c.getString(i));
					else if (t == int.class) f.setInt(m, c.getInt(i));
					else if (t == long.class) f.setLong(m, c.getLong(i));
					else if (t == boolean.class) f.setBoolean(m, c.getInt(i) != 0);
					else if (t == float.class) f.setFloat(m, c.getFloat(i));
					else f.setDouble(m, c.getDouble(i));
				}
				list.add((T) m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields())
			if (f.isAnnotationPresent(Column.class)) list.add(f);
		return list;
	}

	static String quote(Field f) {
		return '"' + f.getAnnotation(Column.class).name() + '"';
	}
}
