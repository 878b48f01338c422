// Stand-in for the Ada framework ORM (com.rennera.ada): stores one entity type in its own table.
package com.rennera.ada;

import android.content.ContentValues;
import android.database.Cursor;

import com.rennera.ada.annotations.Table;
import com.rennera.ada.annotations.TableField;
import com.rennera.ada.exceptions.AdaFrameworkException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the fields marked with {@link TableField} (on the class or its superclasses) to columns of
 * the table named by {@link Table}, plus an "_id" INTEGER PRIMARY KEY AUTOINCREMENT column.
 * Supported datatypes: 1 = boolean (INTEGER 0/1), 7 = String (TEXT).
 */
public class ObjectSet<T extends Entity> {

	private static final int TYPE_BOOLEAN = 1;
	private static final int TYPE_STRING = 7;
	private static final String ID_COLUMN = "_id";

	private final Class<T> type;
	private final ObjectContext context;
	private final String table;
	private final List<Field> fields = new ArrayList<Field>();

	public ObjectSet(Class<T> type, ObjectContext context) throws AdaFrameworkException {
		this.type = type;
		this.context = context;

		Table tableAnnotation = type.getAnnotation(Table.class);
		if (tableAnnotation == null) {
			throw new AdaFrameworkException(type.getName() + " has no @Table annotation");
		}
		table = tableAnnotation.name();

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(quote(table))
				.append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		for (Class<?> c = type; c != null && c != Entity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				TableField column = field.getAnnotation(TableField.class);
				if (column == null) {
					continue;
				}
				sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(column, field));
				if (column.required()) {
					sql.append(" NOT NULL");
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		sql.append(')');

		try {
			context.getDatabase().execSQL(sql.toString());
		} catch (Exception e) {
			throw fail(e);
		}
	}

	/**
	 * Returns the matching rows as new entities (status 2, id set). where and having use "?"
	 * placeholders filled from whereArgs; offset and limit may be null.
	 */
	public List<T> search(boolean distinct, String where, String[] whereArgs, String orderBy,
			String groupBy, String having, Integer offset, Integer limit) throws AdaFrameworkException {
		String[] columns = new String[fields.size() + 1];
		columns[0] = ID_COLUMN;
		for (int i = 0; i < fields.size(); i++) {
			columns[i + 1] = quote(fields.get(i).getAnnotation(TableField.class).name());
		}

		String limitClause = null;
		if (limit != null) {
			limitClause = (offset != null && offset > 0) ? offset + "," + limit : String.valueOf(limit);
		} else if (offset != null && offset > 0) {
			limitClause = offset + "," + Long.MAX_VALUE;
		}

		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = context.getDatabase().query(distinct, quote(table), columns, where, whereArgs,
					groupBy, having, orderBy, limitClause);

			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);

			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				entity.id = cursor.getLong(0);
				entity.status = Entity.STATUS_STORED;
				for (int i = 0; i < fields.size(); i++) {
					readField(cursor, i + 1, fields.get(i), entity);
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw fail(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Inserts an entity of status 1 (then keeps its new id and marks it status 2), or updates one
	 * of status 2 by its id. Entities of any other status are left alone.
	 */
	public void save(T entity) throws AdaFrameworkException {
		try {
			if (entity.status == Entity.STATUS_NEW) {
				long id = context.getDatabase().insertOrThrow(quote(table), null, toValues(entity));
				entity.id = id;
				entity.status = Entity.STATUS_STORED;
			} else if (entity.status == Entity.STATUS_STORED) {
				context.getDatabase().update(quote(table), toValues(entity), ID_COLUMN + " = ?",
						new String[] { String.valueOf(entity.id) });
			}
		} catch (Exception e) {
			throw fail(e);
		}
	}


	private ContentValues toValues(T entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			TableField column = field.getAnnotation(TableField.class);
			String key = quote(column.name());
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(key);
			} else if (column.datatype() == TYPE_BOOLEAN) {
				values.put(key, ((Boolean) value) ? 1 : 0);
			} else {
				values.put(key, (String) value);
			}
		}
		return values;
	}

	private void readField(Cursor cursor, int index, Field field, T entity) throws IllegalAccessException {
		Object value = null;
		if (!cursor.isNull(index)) {
			if (field.getAnnotation(TableField.class).datatype() == TYPE_BOOLEAN) {
				value = cursor.getInt(index) != 0;
			} else {
				value = cursor.getString(index);
			}
		}
		// A NULL column leaves a primitive field at its default.
		if (value != null || !field.getType().isPrimitive()) {
			field.set(entity, value);
		}
	}

	private AdaFrameworkException fail(Exception e) {
		context.onError(e);
		return new AdaFrameworkException(e);
	}

	private static String sqlType(TableField column, Field field) throws AdaFrameworkException {
		if (column.datatype() == TYPE_BOOLEAN && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
			return "INTEGER";
		}
		if (column.datatype() == TYPE_STRING && field.getType() == String.class) {
			return "TEXT";
		}
		throw new AdaFrameworkException("Unsupported datatype " + column.datatype() + " for field " + field.getName());
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
