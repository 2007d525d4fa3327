/*
 * Per-entity contract that DbHelper dispatches to, so callers never see the concrete DAO; T is the
 * entity type that one helper serves.
 */
package com.garsaza.watermark.db;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public interface IHelper<T> {
    long insert(T data);

    void deleteAll();

    void insertOrReplace(T data);

    void deleteByUser(String userId);

    void deleteList(Iterable<T> data);

    void deleteList(T... data);

    List<T> search(String userId, WhereCondition condition, WhereCondition... o);

    List<T> searchAll();

    List<T> searchByUser(String userId);

    /**
     * DownloadHelper requires the user match and at least one of the OR conditions.
     */
    List<T> searchByUserOrWhere(String userId, WhereCondition or, WhereCondition or1, WhereCondition... o);

    List<T> searchByUser(String userId, WhereCondition... o);

    void insertOrReplace(List<T> data);

    void delete(T data);
}
