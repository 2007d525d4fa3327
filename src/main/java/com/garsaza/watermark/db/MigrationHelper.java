package com.garsaza.watermark.db;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps the rows of the given DAOs' tables. Each table is copied to a temporary
 * table, every table is dropped and created again through the listener, and the columns that the
 * old and the new table share are copied back. A new NOT NULL column gets 0 or "" in the copied
 * rows. Tables whose DAO is not passed come back empty.
 */
public final class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            if (!getColumns(db, table).isEmpty()) {
                db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            List<String[]> oldColumns = getColumns(db, temp);
            if (oldColumns.isEmpty()) {
                continue;
            }
            List<String> oldNames = new ArrayList<>();
            for (String[] column : oldColumns) {
                oldNames.add(column[0]);
            }
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            for (String[] column : getColumns(db, table)) {
                String value;
                if (oldNames.contains(column[0])) {
                    value = "\"" + column[0] + "\"";
                } else if ("1".equals(column[2])) {
                    value = column[1].toUpperCase().contains("TEXT") ? "''" : "0";
                } else {
                    continue;
                }
                if (into.length() > 0) {
                    into.append(',');
                    select.append(',');
                }
                into.append('"').append(column[0]).append('"');
                select.append(value);
            }
            db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
            Log.i(TAG, "migrated " + table);
        }
    }

    /**
     * name, type and notnull ("1" or "0") of each column; empty when the table does not exist.
     */
    private static List<String[]> getColumns(Database db, String table) {
        List<String[]> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int name = cursor.getColumnIndex("name");
            int type = cursor.getColumnIndex("type");
            int notNull = cursor.getColumnIndex("notnull");
            while (cursor.moveToNext()) {
                columns.add(new String[]{cursor.getString(name), cursor.getString(type), cursor.getString(notNull)});
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
