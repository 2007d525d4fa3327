package com.garsaza.watermark.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsaza.watermark.db.bean.DownloadDBBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_DBBEAN". The text column ID is the primary key; booleans are stored as
 * 0 or 1.
 */
public class DownloadDBBeanDao extends AbstractDao<DownloadDBBean, String> {

    public static final String TABLENAME = "DOWNLOAD_DBBEAN";

    /**
     * Properties of entity DownloadDBBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property LCreateTime = new Property(2, long.class, "lCreateTime", false, "L_CREATE_TIME");
        public final static Property Yutobue = new Property(3, boolean.class, "yutobue", false, "YUTOBUE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property AudioUrl = new Property(7, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property Text = new Property(8, String.class, "text", false, "TEXT");
        public final static Property Classify = new Property(9, int.class, "classify", false, "CLASSIFY");
        public final static Property DownloadStatus = new Property(10, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property ErrorType = new Property(11, int.class, "errorType", false, "ERROR_TYPE");
        public final static Property Title = new Property(12, String.class, "title", false, "TITLE");
        public final static Property Quality = new Property(13, String.class, "quality", false, "QUALITY");
        public final static Property Size = new Property(14, String.class, "size", false, "SIZE");
        public final static Property LSize = new Property(15, long.class, "lSize", false, "L_SIZE");
        public final static Property AudioLSize = new Property(16, long.class, "audioLSize", false, "AUDIO_LSIZE");
        public final static Property HasAudio = new Property(17, boolean.class, "hasAudio", false, "HAS_AUDIO");
        public final static Property NeedConvert = new Property(18, boolean.class, "needConvert", false, "NEED_CONVERT");
    }


    public DownloadDBBeanDao(DaoConfig config) {
        super(config);
    }

    public DownloadDBBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_DBBEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"L_CREATE_TIME\" INTEGER NOT NULL ," + // 2: lCreateTime
                "\"YUTOBUE\" INTEGER NOT NULL ," + // 3: yutobue
                "\"TYPE\" TEXT," + // 4: type
                "\"COVER\" TEXT," + // 5: cover
                "\"URL\" TEXT," + // 6: url
                "\"AUDIO_URL\" TEXT," + // 7: audioUrl
                "\"TEXT\" TEXT," + // 8: text
                "\"CLASSIFY\" INTEGER NOT NULL ," + // 9: classify
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 10: downloadStatus
                "\"ERROR_TYPE\" INTEGER NOT NULL ," + // 11: errorType
                "\"TITLE\" TEXT," + // 12: title
                "\"QUALITY\" TEXT," + // 13: quality
                "\"SIZE\" TEXT," + // 14: size
                "\"L_SIZE\" INTEGER NOT NULL ," + // 15: lSize
                "\"AUDIO_LSIZE\" INTEGER NOT NULL ," + // 16: audioLSize
                "\"HAS_AUDIO\" INTEGER NOT NULL ," + // 17: hasAudio
                "\"NEED_CONVERT\" INTEGER NOT NULL );"); // 18: needConvert
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_DBBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadDBBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getLCreateTime());
        stmt.bindLong(4, entity.getYutobue() ? 1L: 0L);

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(8, audioUrl);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
        stmt.bindLong(10, entity.getClassify());
        stmt.bindLong(11, entity.getDownloadStatus());
        stmt.bindLong(12, entity.getErrorType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }

        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(14, quality);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
        stmt.bindLong(16, entity.getLSize());
        stmt.bindLong(17, entity.getAudioLSize());
        stmt.bindLong(18, entity.getHasAudio() ? 1L: 0L);
        stmt.bindLong(19, entity.getNeedConvert() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadDBBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getLCreateTime());
        stmt.bindLong(4, entity.getYutobue() ? 1L: 0L);

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(8, audioUrl);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
        stmt.bindLong(10, entity.getClassify());
        stmt.bindLong(11, entity.getDownloadStatus());
        stmt.bindLong(12, entity.getErrorType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }

        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(14, quality);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
        stmt.bindLong(16, entity.getLSize());
        stmt.bindLong(17, entity.getAudioLSize());
        stmt.bindLong(18, entity.getHasAudio() ? 1L: 0L);
        stmt.bindLong(19, entity.getNeedConvert() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DownloadDBBean readEntity(Cursor cursor, int offset) {
        DownloadDBBean entity = new DownloadDBBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.getLong(offset + 2), // lCreateTime
            cursor.getShort(offset + 3) != 0, // yutobue
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // audioUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // text
            cursor.getInt(offset + 9), // classify
            cursor.getInt(offset + 10), // downloadStatus
            cursor.getInt(offset + 11), // errorType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // title
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // quality
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // size
            cursor.getLong(offset + 15), // lSize
            cursor.getLong(offset + 16), // audioLSize
            cursor.getShort(offset + 17) != 0, // hasAudio
            cursor.getShort(offset + 18) != 0 // needConvert
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadDBBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLCreateTime(cursor.getLong(offset + 2));
        entity.setYutobue(cursor.getShort(offset + 3) != 0);
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAudioUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClassify(cursor.getInt(offset + 9));
        entity.setDownloadStatus(cursor.getInt(offset + 10));
        entity.setErrorType(cursor.getInt(offset + 11));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setQuality(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSize(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLSize(cursor.getLong(offset + 15));
        entity.setAudioLSize(cursor.getLong(offset + 16));
        entity.setHasAudio(cursor.getShort(offset + 17) != 0);
        entity.setNeedConvert(cursor.getShort(offset + 18) != 0);
     }

    @Override
    protected final String updateKeyAfterInsert(DownloadDBBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DownloadDBBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadDBBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
