/*
 * Stand-in for LitePal (not served by a registry): a small store on Android's SQLite with one table
 * per model class, whose columns are the model's fields. Values always go in as parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        // In this stub the database name and version are fixed and onUpgrade does nothing, while
        // LitePal reads them from litepal.xml and alters tables to match the models when the
        // version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        SQLiteDatabase db = database();
        // Here rows go in one by one outside a transaction and the new ids are not set back on the
        // models, while LitePal's saveAll does both.
        for (T model : models) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : columns(model.getClass())) {
                    Object value = field.get(model);
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            db.insert(table(db, model.getClass()), null, values);
        }
    }

    /**
     * conditions: a where clause with ? placeholders, then its values; none deletes every row.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = database();
        return db.delete(table(db, modelClass), clause(conditions), arguments(conditions));
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static class FluentQuery {
        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> T findFirst(Class<T> modelClass) {
            SQLiteDatabase db = database();
            try (Cursor cursor = db.query(table(db, modelClass), null, clause(conditions),
                    arguments(conditions), null, null, "id", "1")) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (cursor.isNull(index)) {
                        continue;
                    }
                    // Here only int fields come back as numbers and every other field as a String,
                    // while LitePal also maps long, boolean, float, double, Date and more.
                    field.set(model, isInteger(field) ? (Object) cursor.getInt(index) : cursor.getString(index));
                }
                return model;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * The model's table, created on first use with a column for each instance field (the models
     * have int and String fields).
     */
    private static String table(SQLiteDatabase db, Class<?> modelClass) {
        String name = modelClass.getSimpleName().toLowerCase();
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + name
                    + " (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(isInteger(field) ? " integer" : " text");
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static boolean isInteger(Field field) {
        return field.getType() == int.class;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
