/*
 * Maps entities of one annotated class to rows of its table through reflection. The constructor
 * finds the entity class from the subclass's generic superclass and caches its table name and
 * column fields. toValues turns an entity into column values for insert and update, and fromCursor
 * builds one back for each row a query returns. Every call opens the database through the helper's
 * writable getter.
 */
package com.netease.iplay.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores T, the first type argument of the subclass, in its table. Rows are matched for update by
 * the "id" column.
 */
public class BaseDao<T, ID> {

	private AppDatabaseHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private Map<String, Field> columns;

	@SuppressWarnings("unchecked")
	public BaseDao(AppDatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		// Works only on a subclass declared with concrete type arguments; a plain BaseDao has
		// Object as its generic superclass, and this cast throws.
		clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		tableName = AppDatabaseHelper.getTableName(clazz);
		columns = AppDatabaseHelper.getColumns(clazz);
	}

	public AppDatabaseHelper getDbHelper() {
		return dbHelper;
	}

	public String getTableName() {
		return tableName;
	}

	public SQLiteDatabase openDatabase() {
		return dbHelper.getWritableDatabase();
	}

	public long insert(T entity) {
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return openDatabase().insert(tableName, null, toValues(entity));
	}

	public int update(T entity) {
		ContentValues values = toValues(entity);
		// The entity's value in the column named id selects the row; the result is the number of
		// rows changed.
		return openDatabase().update(tableName, values, "id=?", new String[]{values.getAsString("id")});
	}

	public void deleteAll() {
		openDatabase().delete(tableName, null, null);
	}

	public List<T> findAll() {
		return query(null, null, null, null, null, null, null);
	}

	/**
	 * Same arguments as SQLiteDatabase.query on this table; never returns null.
	 */
	public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = openDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			// Closed in finally, so an exception while mapping a row still releases the cursor.
			cursor.close();
		}
		return list;
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<String, Field> column : columns.entrySet()) {
				Object value = column.getValue().get(entity);
				if (value == null) {
					values.putNull(column.getKey());
				} else if (value instanceof Boolean) {
					// Booleans become 1 or 0, matching the INTEGER columns the helper creates.
					values.put(column.getKey(), (Boolean) value ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(column.getKey(), ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(column.getKey(), ((Number) value).longValue());
				} else {
					// Any other value is stored as its toString text.
					values.put(column.getKey(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private T fromCursor(Cursor cursor) {
		try {
			// T needs an accessible no-argument constructor; reflection errors here and below are
			// rethrown unchecked.
			T entity = clazz.newInstance();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				Field f = columns.get(cursor.getColumnName(i));
				// Skips result columns with no matching field, and SQL nulls, so those fields keep
				// the values the new instance started with.
				if (f == null || cursor.isNull(i)) continue;
				Class<?> type = f.getType();
				// Only String, boolean, integer, float and double fields are read back; a field of
				// any other type is left as constructed.
				if (type == String.class) f.set(entity, cursor.getString(i));
				else if (type == boolean.class || type == Boolean.class) f.set(entity, cursor.getInt(i) != 0);
				else if (type == int.class || type == Integer.class) f.set(entity, cursor.getInt(i));
				else if (type == long.class || type == Long.class) f.set(entity, cursor.getLong(i));
				else if (type == short.class || type == Short.class) f.set(entity, cursor.getShort(i));
				else if (type == float.class || type == Float.class) f.set(entity, cursor.getFloat(i));
				else if (type == double.class || type == Double.class) f.set(entity, cursor.getDouble(i));
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
