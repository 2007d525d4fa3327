/*
 * greenDAO-backed helper for DownloadDBBean rows, created by DbHelper from its shared session.
 * Queries filtered by user match on UserId and return rows ordered by LCreateTime, largest first.
 * Batch writes and deletes go through the DAO's transactional InTx calls.
 */
package com.garsaza.watermark.db;

import com.garsaza.watermark.dao.DaoSession;
import com.garsaza.watermark.dao.DownloadDBBeanDao;
import com.garsaza.watermark.db.bean.DownloadDBBean;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DownloadHelper implements IHelper<DownloadDBBean> {

    private DownloadDBBeanDao dao;

    public DownloadHelper(DaoSession session) {
        this.dao = session.getDownloadDBBeanDao();
    }

    @Override
    public void deleteAll() {
        QueryBuilder<DownloadDBBean> qb = dao.queryBuilder();
        // Deletes rows directly in SQL without detaching entities, so DownloadDBBean objects
        // already loaded in the session's identity scope stay cached.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteByUser(String userId) {
        dao.queryBuilder().where(DownloadDBBeanDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public List<DownloadDBBean> search(String s, WhereCondition o, WhereCondition... o1) {
        // Results are filtered only by o and the o1 conditions, combined with AND, largest
        // LCreateTime first.
        return dao.queryBuilder().where(o, o1).orderDesc(DownloadDBBeanDao.Properties.LCreateTime).list();
    }

    @Override
    public List<DownloadDBBean> searchAll() {
        // No ordering is applied, so rows come back in whatever order SQLite returns them.
        return dao.queryBuilder().list();
    }

    @Override
    public List<DownloadDBBean> searchByUser(String userId) {
        return dao.queryBuilder().where(DownloadDBBeanDao.Properties.UserId.eq(userId))
                .orderDesc(DownloadDBBeanDao.Properties.LCreateTime).list();
    }

    @Override
    public List<DownloadDBBean> searchByUserOrWhere(String s, WhereCondition or, WhereCondition or1, WhereCondition... o1) {
        // The UserId match and the OR group are combined with AND: a row needs UserId equal to s
        // and at least one of or, or1 or o1 to be true.
        return dao.queryBuilder()
                .where(DownloadDBBeanDao.Properties.UserId.eq(s))
                .whereOr(or, or1, o1)
                .orderDesc(DownloadDBBeanDao.Properties.LCreateTime)
                .list();
    }

    @Override
    public void delete(DownloadDBBean data) {
        dao.delete(data);
    }

    @Override
    public void deleteList(DownloadDBBean... data) {
        // Deletes all the given entities in one transaction.
        dao.deleteInTx(data);
    }

    @Override
    public void deleteList(Iterable<DownloadDBBean> data) {
        dao.deleteInTx(data);
    }

    @Override
    public long insert(DownloadDBBean data) {
        // Returns the new row id from the DAO insert.
        return dao.insert(data);
    }

    @Override
    public void insertOrReplace(DownloadDBBean data) {
        dao.insertOrReplace(data);
    }

    @Override
    public void insertOrReplace(List<DownloadDBBean> data) {
        dao.insertOrReplaceInTx(data);
    }

    @Override
    public List<DownloadDBBean> searchByUser(String userId, WhereCondition... o) {
        return dao.queryBuilder().where(DownloadDBBeanDao.Properties.UserId.eq(userId), o)
                .orderDesc(DownloadDBBeanDao.Properties.LCreateTime).list();
    }

}
