// Replacement of the afinal library's FinalDb, written from the app's calls: entities stored in SQLite through Android's SQLiteDatabase, rows mapped to fields by reflection.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One table per entity class, named after the class's full name with the dots replaced by
 * underscores (com.lantebex.app.entity.DistrictEntity is com_lantebex_app_entity_DistrictEntity).
 * Each non-static field is a column of the same name; a field named "id" or "_id" is the
 * auto-increment key. A table is made the first time its class is used.
 */
public class FinalDb {

	private static final Map<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> checkedTables = new HashSet<String>();

	private FinalDb(Context context, String dbName) {
		this.db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb dao = daoMap.get(dbName);
		if (dao == null) {
			dao = new FinalDb(context, dbName);
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	public static String getTableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** Rows matching strWhere, in ascending order of the orderBy column(s). */
	public <T> List<T> findAllByWhereOrderByAsc(Class<T> clazz, String strWhere, String orderBy) {
		return query(clazz, strWhere, orderBy + " ASC");
	}

	private <T> List<T> query(Class<T> clazz, String where, String orderBy) {
		checkTable(clazz);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName(clazz));
		if (where != null && where.trim().length() > 0)
			sql.append(" WHERE ").append(where);
		if (orderBy != null && orderBy.trim().length() > 0)
			sql.append(" ORDER BY ").append(orderBy);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql.toString(), null);
		try {
			Map<String, Field> fields = new HashMap<String, Field>();
			for (Field f : columns(clazz))
				fields.put(f.getName().toLowerCase(), f);
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = fields.get(c.getColumnName(i).toLowerCase());
					if (f != null && !c.isNull(i))
						setField(entity, f, c, i);
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static void setField(Object entity, Field f, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class)
			f.set(entity, c.getString(i));
		else if (t == int.class || t == Integer.class)
			f.set(entity, c.getInt(i));
		else if (t == long.class || t == Long.class)
			f.set(entity, c.getLong(i));
		else if (t == double.class || t == Double.class)
			f.set(entity, c.getDouble(i));
		else if (t == float.class || t == Float.class)
			f.set(entity, c.getFloat(i));
		else if (t == short.class || t == Short.class)
			f.set(entity, c.getShort(i));
		else if (t == boolean.class || t == Boolean.class)
			f.set(entity, c.getInt(i) != 0);
		else if (t == java.util.Date.class)
			f.set(entity, new java.util.Date(c.getLong(i)));
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") || f.getName().equals("_id");
	}

	private static boolean isStored(Class<?> t) {
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| t == java.util.Date.class;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only the transient modifier keeps a field out here; afinal's @Transient and
				// @Property annotations are not read, and neither is @Id, so only a field named id
				// or _id becomes the key.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isStored(f.getType()))
					continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		String table = getTableName(clazz);
		if (checkedTables.contains(table))
			return;
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Field f : columns(clazz)) {
			if (!first)
				sql.append(", ");
			first = false;
			Class<?> t = f.getType();
			sql.append(f.getName());
			if (isId(f))
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			else if (t == String.class)
				sql.append(" TEXT");
			else if (t == double.class || t == Double.class || t == float.class || t == Float.class)
				sql.append(" REAL");
			else
				sql.append(" INTEGER");
		}
		sql.append(")");
		db.execSQL(sql.toString());
		checkedTables.add(table);
	}
}
