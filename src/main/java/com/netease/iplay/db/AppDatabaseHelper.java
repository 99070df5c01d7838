/*
 * Builds SQLite tables from annotated entity classes. onCreate runs one CREATE TABLE IF NOT EXISTS
 * per class from getColumns, and onUpgrade drops each table and runs onCreate again, so a version
 * change loses all stored rows. BaseDao uses the same getTableName and getColumns, so both sides
 * agree on names and column order.
 */
package com.netease.iplay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.iplay.db.annotation.Column;
import com.netease.iplay.db.annotation.Ignore;
import com.netease.iplay.db.annotation.Table;
import com.netease.iplay.leaf.lib.util.FormatUtil;
import com.netease.iplay.leaf.lib.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates one table per entity class from its Table and Column annotations. The tables hold
 * cached data only, so a new schema version drops and recreates them.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

	private Class<?>[] classes;

	public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, Class<?>[] classes) {
		super(context, name, factory, version);
		this.classes = classes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : classes) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
			for (Map.Entry<String, Field> column : getColumns(clazz).entrySet()) {
				// Each column adds "name TYPE,", so fields title and count give "title TEXT,count
				// INTEGER,".
				sql.append(column.getKey()).append(' ').append(getColumnType(column.getValue().getType())).append(',');
			}
			// Turns the last comma into the closing parenthesis: "(title TEXT,count INTEGER,"
			// becomes "(title TEXT,count INTEGER)".
			sql.setCharAt(sql.length() - 1, ')');
			db.execSQL(sql.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : classes) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// Without a Table annotation, the class's simple name goes through
		// FormatUtil.toUnderscore.
		return table != null ? table.name() : FormatUtil.toUnderscore(clazz.getSimpleName());
	}

	/**
	 * Column name to field, for the fields marked Column and not Ignore, in declaration order.
	 */
	static Map<String, Field> getColumns(Class<?> clazz) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Field f : ReflectUtil.getFieldsWithSuper(clazz)) {
			Column column = f.getAnnotation(Column.class);
			if (column != null && !f.isAnnotationPresent(Ignore.class)) {
				f.setAccessible(true);
				// An empty Column name falls back to the field name passed through toUnderscore. A
				// later field with the same column name replaces the earlier field but keeps its
				// place in the order.
				columns.put(column.name().length() > 0 ? column.name() : FormatUtil.toUnderscore(f.getName()), f);
			}
		}
		return columns;
	}

	/**
	 * Booleans are stored as INTEGER 1 or 0.
	 */
	private static String getColumnType(Class<?> type) {
		if (type == String.class) return "TEXT";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
		// Every other type, including boolean and the integer kinds, maps to INTEGER.
		return "INTEGER";
	}
}
