// Stand-in for afinal's FinalDb (net.tsz.afinal, not served): a small ORM over SQLiteDatabase,
// one table per bean class, a column per instance field, "id" the autoincrement key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static FinalDb sInstance;
	private final SQLiteDatabase db;
	private final Set<String> created = new HashSet<String>();

	private FinalDb(Context context) {
		db = context.getApplicationContext().openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized FinalDb create(Context context) {
		if (sInstance == null) {
			sInstance = new FinalDb(context);
		}
		return sInstance;
	}

	private static String table(Class<?> c) {
		// Table annotations are ignored in this stub, while afinal takes a Table annotation's name
		// before this class-name form.
		return c.getName().replace('.', '_');
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private void checkTable(Class<?> c) {
		String name = table(c);
		if (created.contains(name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(c)) {
			// Only a field named id is taken as the key here; afinal also honours its Id
			// annotation and a field named _id.
			if (!"id".equals(f.getName())) {
				sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());
		created.add(name);
	}

	public synchronized void save(Object bean) {
		try {
			checkTable(bean.getClass());
			ContentValues values = new ContentValues();
			for (Field f : fields(bean.getClass())) {
				if ("id".equals(f.getName())) {
					continue;
				}
				Object v = f.get(bean);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			db.insert(table(bean.getClass()), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		checkTable(clazz);
		Cursor cursor = db.query(table(clazz), null, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				T bean = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					// Fields of types not listed below, such as Date, stay unset on read in this
					// stub, while afinal also restores Date fields.
					Class<?> t = f.getType();
					if (t == int.class || t == Integer.class) {
						f.set(bean, cursor.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(bean, cursor.getLong(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(bean, cursor.getInt(i) != 0);
					} else if (t == double.class || t == Double.class) {
						f.set(bean, cursor.getDouble(i));
					} else if (t == float.class || t == Float.class) {
						f.set(bean, cursor.getFloat(i));
					} else if (t == String.class) {
						f.set(bean, cursor.getString(i));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(table(clazz), null, null);
	}
}
