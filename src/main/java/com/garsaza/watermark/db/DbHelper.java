/*
 * Process-wide entry point to the greenDAO database. The first getInstance call opens a writable
 * database, starts one DaoSession and registers a table helper for each entity class. Each public
 * method looks up a helper by the runtime class of its item or list element, or by its Class
 * argument, and forwards the call to it. Data therefore flows from DbHelper to IHelper to the DAO.
 * For an entity class with no registered helper, writes do nothing, insert returns -1 and searches
 * return empty lists.
 */
package com.garsaza.watermark.db;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.dao.DaoMaster;
import com.garsaza.watermark.dao.DaoSession;
import com.garsaza.watermark.db.bean.DownloadDBBean;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

public class DbHelper {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance;
     * only the first caller's context is kept.
     */
    private static volatile DbHelper mDbHelper;
    private DaoSession mDaoSession;
    private Context context;

    /**
     * Keyed by exact class: lookups use getClass(), so a subclass of a registered entity finds no
     * helper.
     */
    private Map<Class, IHelper> helperMap = new HashMap<>();

    public static DbHelper getInstance(Context context) {
        if (mDbHelper == null) {
            synchronized (DbHelper.class) {
                if (mDbHelper == null) mDbHelper = new DbHelper(context);
            }
        }
        return mDbHelper;
    }

    private void initDao() {
        helperMap.put(WorkDBBean.class, new WorkHelper(mDaoSession));
        helperMap.put(DownloadDBBean.class, new DownloadHelper(mDaoSession));
    }

    public DbHelper(Context context) {
        this.context = context;
        try {
            // The database is opened with the application instance, not the context argument,
            // under the name watermark-db.
            GreenDaoHelper greenDaoHelper = new GreenDaoHelper(BaseApplication.instance, "watermark-db");
            Database db = greenDaoHelper.getWritableDb();
            mDaoSession = new DaoMaster(db).newSession();
            initDao();
        } catch (Exception e) {
            Log.i("TAG", e.toString());
            if (e instanceof SQLiteFullException)
                ToastUtil.showCustomTextCenter("手机存储空间不足, 请及时清理", 1000L);
            Process.killProcess(Process.myPid());
        }
    }

    public <T> long insert(T item) {
        IHelper helper = helperMap.get(item.getClass());
        return helper != null ? helper.insert(item) : -1;
    }

    public <T> void insertOrReplace(T item) {
        IHelper helper = helperMap.get(item.getClass());
        if (helper != null) helper.insertOrReplace(item);
    }

    public <T> void remove(T item) {
        IHelper helper = helperMap.get(item.getClass());
        if (helper != null) helper.delete(item);
    }

    public <T> void insertOrReplace(List<T> list) {
        if (!ListUtils.isEmpty(list)) {
            // The helper is chosen from the first element only, and the whole list is passed to
            // it.
            IHelper helper = helperMap.get(list.get(0).getClass());
            if (helper != null) helper.insertOrReplace(list);
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public <T> void delete(T... t) {
        if (t.length > 0) {
            IHelper helper = helperMap.get(t[0].getClass());
            if (helper != null) helper.deleteList(t);
        }
    }

    public <T> void delete(Iterable<T> ts) {
        // The loop only reaches the first element: that element's class picks the helper, the
        // whole iterable is passed on, and break stops after one pass. An empty iterable deletes
        // nothing.
        for (T t : ts) {
            IHelper helper = helperMap.get(t.getClass());
            if (helper != null) helper.deleteList(ts);
            break;
        }
    }

    public <T> List<T> searchAll(Class<T> t) {
        IHelper helper = helperMap.get(t);
        return helper != null ? helper.searchAll() : new ArrayList<T>();
    }

    public <T> List<T> searchByUser(String userId, Class<T> t) {
        // A null or empty userId returns a fresh empty list without touching the database.
        if (TextUtils.isEmpty(userId)) return new ArrayList<>();
        IHelper helper = helperMap.get(t);
        return helper != null ? helper.searchByUser(userId) : new ArrayList<T>();
    }

    public <T> List<T> searchByUserOrWhere(String userId, Class<T> t, WhereCondition or, WhereCondition or1, WhereCondition... o
    ) {
        if (TextUtils.isEmpty(userId)) return new ArrayList<>();
        IHelper helper = helperMap.get(t);
        return helper != null ? helper.searchByUserOrWhere(userId, or, or1, o) : new ArrayList<T>();
    }

    public <T> List<T> searchByUser(String userId, Class<T> t, WhereCondition... o) {
        if (TextUtils.isEmpty(userId)) return new ArrayList<>();
        IHelper helper = helperMap.get(t);
        return helper != null ? helper.searchByUser(userId, o) : new ArrayList<T>();
    }

    /**
     * Unlike the searches, this passes userId on without an emptiness check.
     */
    public <T> void deleteByUser(String userId, Class<T> t) {
        IHelper helper = helperMap.get(t);
        if (helper != null) helper.deleteByUser(userId);
    }

    public <T> void deleteAll(Class<T> t) {
        IHelper helper = helperMap.get(t);
        if (helper != null) helper.deleteAll();
    }

    public <T> List<T> search(String userId, Class<T> t, WhereCondition o, WhereCondition... o1) {
        if (TextUtils.isEmpty(userId)) return new ArrayList<>();
        IHelper helper = helperMap.get(t);
        return helper != null ? helper.search(userId, o, o1) : new ArrayList<T>();
    }
}
