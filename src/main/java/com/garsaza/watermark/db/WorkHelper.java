/*
 * Wraps the greenDAO DAO for WorkDBBean rows behind IHelper, so callers can insert, replace,
 * delete and query work records without building queries. The user-filtered and condition queries
 * sort newest first by LCreateTime, while searchAll returns rows unordered.
 */
package com.garsaza.watermark.db;

import com.garsaza.watermark.dao.DaoSession;
import com.garsaza.watermark.dao.WorkDBBeanDao;
import com.garsaza.watermark.db.bean.WorkDBBean;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class WorkHelper implements IHelper<WorkDBBean> {
    /**
     * Taken from the session once in the constructor; every method goes through it.
     */
    private WorkDBBeanDao mDao;

    public WorkHelper(DaoSession daoSession) {
        mDao = daoSession.getWorkDBBeanDao();
    }

    @Override
    public void deleteAll() {
        // Runs one bulk DELETE without detaching, so entities already cached in the session stay
        // attached after their rows are removed.
        mDao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteByUser(String userId) {
        mDao.queryBuilder().where(WorkDBBeanDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public List<WorkDBBean> search(String userId, WhereCondition condition, WhereCondition... moreConditions) {
        return mDao.queryBuilder().where(condition, moreConditions).orderDesc(WorkDBBeanDao.Properties.LCreateTime).list();
    }

    @Override
    public List<WorkDBBean> searchAll() {
        return mDao.queryBuilder().list();
    }

    @Override
    public List<WorkDBBean> searchByUser(String userId) {
        return mDao.queryBuilder().where(WorkDBBeanDao.Properties.UserId.eq(userId)).orderDesc(WorkDBBeanDao.Properties.LCreateTime).list();
    }

    @Override
    public List<WorkDBBean> searchByUserOrWhere(String userId,
                                                  WhereCondition condition, WhereCondition cond, WhereCondition... conditions) {
        // The user filter is ANDed with the OR of the given conditions, so a row must belong to
        // the user and match at least one of them.
        return mDao.queryBuilder().where(WorkDBBeanDao.Properties.UserId.eq(userId)).whereOr(condition, cond, conditions).orderDesc(WorkDBBeanDao.Properties.LCreateTime).list();
    }

    @Override
    public void delete(WorkDBBean bean) {
        mDao.delete(bean);
    }

    @Override
    public void deleteList(WorkDBBean... beans) {
        // deleteInTx removes all given beans within a single transaction.
        mDao.deleteInTx(beans);
    }

    @Override
    public long insert(WorkDBBean bean) {
        return mDao.insert(bean);
    }

    @Override
    public void insertOrReplace(WorkDBBean bean) {
        mDao.insertOrReplace(bean);
    }

    @Override
    public void deleteList(Iterable<WorkDBBean> draftBeans) {
        mDao.deleteInTx(draftBeans);
    }

    @Override
    public void insertOrReplace(List<WorkDBBean> list) {
        mDao.insertOrReplaceInTx(list);
    }

    @Override
    public List<WorkDBBean> searchByUser(String userId, WhereCondition... conditions) {
        // The user-id condition and the extra conditions are combined with AND; with no extra
        // conditions this gives the same result as searchByUser(userId).
        return mDao.queryBuilder().where(WorkDBBeanDao.Properties.UserId.eq(userId), conditions).orderDesc(WorkDBBeanDao.Properties.LCreateTime).list();
    }
}
