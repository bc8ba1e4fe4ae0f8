// Small working replacement of xUtils 2's DbUtils: one SQLite table per class, the field "id" its key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private static DbUtils instance;
	private final Context appContext;
	private final SQLiteDatabase db;
	// Classes whose table this database already has.
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private DbUtils(Context appContext) {
		this.appContext = appContext;
		db = appContext.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext();
		// A new application (as each test has) gets its own database.
		if (instance == null || instance.appContext != app || !instance.db.isOpen()) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public synchronized <T> List<T> findAll(Class<T> cls) throws DbException {
		List<Field> fields = columns(cls);
		List<T> list = new ArrayList<T>();
		try {
			String table = ensureTable(cls, fields);
			try (Cursor c = db.query(table, null, null, null, null, null, "id")) {
				while (c.moveToNext()) {
					T obj = cls.getDeclaredConstructor().newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							f.set(obj, read(c, i, f.getType()));
						}
					}
					list.add(obj);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public synchronized void saveOrUpdate(Object entity) throws DbException {
		List<Field> fields = columns(entity.getClass());
		try {
			String table = ensureTable(entity.getClass(), fields);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : fields) {
				Object v = f.get(entity);
				if (f.getName().equals("id")) {
					idField = f;
					if (v == null || ((Number) v).longValue() == 0) {
						continue;
					}
				}
				put(values, f.getName(), v);
			}
			if (idField != null && !values.containsKey("id")) {
				idField.set(entity, (int) db.insertOrThrow(table, null, values));
			} else {
				db.replaceOrThrow(table, null, values);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> cls) throws DbException {
		try {
			db.delete(ensureTable(cls, columns(cls)), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private String ensureTable(Class<?> cls, List<Field> fields) {
		String table = cls.getName().replace('.', '_').replace('$', '_');
		if (created.contains(cls)) {
			return table;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(f.getName()).append(' ');
			if (f.getName().equals("id")) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(f.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());
		created.add(cls);
		return table;
	}

	private static List<Field> columns(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/**
	 * Only int, double and String fields become columns; fields of other types, such as long,
	 * boolean or Date, which xUtils stores, are skipped without error.
	 */
	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class) {
			return "REAL";
		}
		return t == String.class ? "TEXT" : null;
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Integer) {
			values.put(key, (Integer) v);
		} else if (v instanceof Double) {
			values.put(key, (Double) v);
		} else {
			values.put(key, (String) v);
		}
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		return c.getString(i);
	}
}
