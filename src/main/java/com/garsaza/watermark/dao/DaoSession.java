/*
 * Provides a greenDAO session that gives each of the two entity types its own DAO and identity
 * cache. The configs come from the master and are cloned per session. Each clone receives its own
 * identity scope, then the DAOs are built on those clones and registered by entity class.
 */
package com.garsaza.watermark.dao;

import com.garsaza.watermark.db.bean.DownloadDBBean;
import com.garsaza.watermark.db.bean.WorkDBBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadDBBeanDaoConfig;
    private final DaoConfig workDBBeanDaoConfig;

    private final DownloadDBBeanDao downloadDBBeanDao;
    private final WorkDBBeanDao workDBBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope is separate from other
        // sessions created by the same master. get() requires DaoMaster to have registered
        // DownloadDBBeanDao.
        downloadDBBeanDaoConfig = daoConfigMap.get(DownloadDBBeanDao.class).clone();
        downloadDBBeanDaoConfig.initIdentityScope(type);

        workDBBeanDaoConfig = daoConfigMap.get(WorkDBBeanDao.class).clone();
        workDBBeanDaoConfig.initIdentityScope(type);

        downloadDBBeanDao = new DownloadDBBeanDao(downloadDBBeanDaoConfig, this);
        workDBBeanDao = new WorkDBBeanDao(workDBBeanDaoConfig, this);

        // Mapping each entity class to its DAO lets the session's generic insert, load and delete
        // methods route by object type.
        registerDao(DownloadDBBean.class, downloadDBBeanDao);
        registerDao(WorkDBBean.class, workDBBeanDao);
    }
    
    /**
     * Empties the cached entity instances so the next loads read from the database again. Stored
     * rows are untouched.
     */
    public void clear() {
        downloadDBBeanDaoConfig.clearIdentityScope();
        workDBBeanDaoConfig.clearIdentityScope();
    }

    public DownloadDBBeanDao getDownloadDBBeanDao() {
        return downloadDBBeanDao;
    }

    public WorkDBBeanDao getWorkDBBeanDao() {
        return workDBBeanDao;
    }

}
