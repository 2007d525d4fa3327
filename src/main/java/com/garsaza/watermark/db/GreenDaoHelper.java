package com.garsaza.watermark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garsaza.watermark.dao.DaoMaster;
import com.garsaza.watermark.dao.DownloadDBBeanDao;
import com.garsaza.watermark.dao.WorkDBBeanDao;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper for the app database. Its onUpgrade replaces the default behaviour for schema
 * upgrades.
 */
public class GreenDaoHelper extends DaoMaster.OpenHelper {
    public GreenDaoHelper(Context context, String name) {
       super(context, name);
    }

    public GreenDaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 升级时通过 MigrationHelper 迁移 WorkDBBean 与 DownloadDBBean 表
     *
     * @param db       数据库
     * @param oldVer   旧数据库版本
     * @param newVer   新数据库版本
     */
    @Override
    public void onUpgrade(Database db, int oldVer, int newVer) {
        // Every DaoMaster table is passed for migration. The listener lets MigrationHelper
        // drop and recreate them all.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                    @Override
                    public void onCreateAllTables(Database db, boolean ifNotExists) {
                        DaoMaster.createAllTables(db, ifNotExists);
                    }

                    @Override
                    public void onDropAllTables(Database db, boolean ifExists) {
                        DaoMaster.dropAllTables(db, ifExists);
                    }
                }, WorkDBBeanDao.class, DownloadDBBeanDao.class
        );
    }
}
