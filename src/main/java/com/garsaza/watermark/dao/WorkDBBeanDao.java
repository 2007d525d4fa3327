/*
 * Maps WorkDBBean objects to rows of the WORK_DBBEAN SQLite table for greenDAO's AbstractDao,
 * keyed by the String id. createTable and dropTable build and remove the table. The two bindValues
 * methods write an entity's twelve fields into statement parameters, and readKey and both
 * readEntity methods read them back from a cursor. One column order runs through all of them: the
 * Properties ordinal, the position in CREATE TABLE, the cursor offset and the bind index minus one
 * must agree, so a new column has to go in the same place in each.
 */
package com.garsaza.watermark.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsaza.watermark.db.bean.WorkDBBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WORK_DBBEAN". The text column ID is the primary key.
 */
public class WorkDBBeanDao extends AbstractDao<WorkDBBean, String> {

    /**
     * Must match the name that createTable and dropTable spell out again instead of using this
     * constant.
     */
    public static final String TABLENAME = "WORK_DBBEAN";

    /**
     * Properties of entity WorkDBBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name, and the ordinal is the offset readEntity adds to the cursor start. LCreateTime,
         * Size and Duration are all long, so only these ordinals tell them apart, and a swap would
         * still compile.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Link = new Property(5, String.class, "link", false, "LINK");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property LCreateTime = new Property(7, long.class, "lCreateTime", false, "L_CREATE_TIME");
        public final static Property Size = new Property(8, long.class, "size", false, "SIZE");
        public final static Property SizeStr = new Property(9, String.class, "sizeStr", false, "SIZE_STR");
        public final static Property Duration = new Property(10, long.class, "duration", false, "DURATION");
        public final static Property VersionCode = new Property(11, int.class, "versionCode", false, "VERSION_CODE");
    }


    public WorkDBBeanDao(DaoConfig config) {
        super(config);
    }

    public WorkDBBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by a Java int or long are NOT NULL, since a primitive field can never
        // hold null, while the String columns accept NULL. ID is TEXT, so rows are keyed by the
        // caller's string rather than by a number SQLite generates.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_DBBEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"PATH\" TEXT," + // 4: path
                "\"LINK\" TEXT," + // 5: link
                "\"CREATE_TIME\" TEXT," + // 6: createTime
                "\"L_CREATE_TIME\" INTEGER NOT NULL ," + // 7: lCreateTime
                "\"SIZE\" INTEGER NOT NULL ," + // 8: size
                "\"SIZE_STR\" TEXT," + // 9: sizeStr
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"VERSION_CODE\" INTEGER NOT NULL );"); // 11: versionCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_DBBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkDBBean entity) {
        // Clearing first matters because null Strings are skipped below, and a value left bound
        // from the previous entity on this reused statement would otherwise be written instead of
        // NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each is the Property ordinal plus one. A null id leaves
            // parameter 1 as NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getType());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(6, link);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
        stmt.bindLong(8, entity.getLCreateTime());
        stmt.bindLong(9, entity.getSize());

        String sizeStr = entity.getSizeStr();
        if (sizeStr != null) {
            stmt.bindString(10, sizeStr);
        }
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getVersionCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkDBBean entity) {
        // Makes the same bindings as the DatabaseStatement version above, for a plain Android
        // SQLiteStatement, so any change to one must also be made to the other.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getType());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(6, link);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
        stmt.bindLong(8, entity.getLCreateTime());
        stmt.bindLong(9, entity.getSize());

        String sizeStr = entity.getSizeStr();
        if (sizeStr != null) {
            stmt.bindString(10, sizeStr);
        }
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getVersionCode());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the column at offset +
        // 0 is ID.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WorkDBBean readEntity(Cursor cursor, int offset) {
        // Argument order here is the WorkDBBean constructor's, which follows the column order.
        // getInt and getLong need no isNull check because those columns are NOT NULL.
        WorkDBBean entity = new WorkDBBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // link
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createTime
            cursor.getLong(offset + 7), // lCreateTime
            cursor.getLong(offset + 8), // size
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sizeStr
            cursor.getLong(offset + 10), // duration
            cursor.getInt(offset + 11) // versionCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WorkDBBean entity, int offset) {
        // Fills an existing entity instead of creating one, with the same offsets and null
        // handling as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLCreateTime(cursor.getLong(offset + 7));
        entity.setSize(cursor.getLong(offset + 8));
        entity.setSizeStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.getLong(offset + 10));
        entity.setVersionCode(cursor.getInt(offset + 11));
     }

    @Override
    protected final String updateKeyAfterInsert(WorkDBBean entity, long rowId) {
        // The key is the text id, so the SQLite rowId from the insert is ignored and the entity
        // keeps the id it already had.
        return entity.getId();
    }

    @Override
    public String getKey(WorkDBBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkDBBean entity) {
        // Unlike getKey, this reads from entity directly, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update and refresh operations work on these entities.
        return true;
    }

}
