/*
 * Data access wrapper for the orderRecord table. Every call goes through the one DbManager taken
 * from XUtilsManager when the object is built. Each method catches DbException and only prints the
 * stack trace, so failures are silent: writes simply do not happen, and the finders return null.
 * Callers must therefore handle null results as well as empty ones.
 */
package com.ixberen.sunmipos.db;

import com.ixberen.sunmipos.bean.OrderRecordBean;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class OrderRecordDb {
    private final DbManager mDbManager = XUtilsManager.getInstance().getDbManager();

    //批量插入
    public void addData(List<OrderRecordBean> list) {
        try {
            // replace inserts or overwrites by the orderNo primary key, so adding an existing
            // order number updates its print_type instead of failing.
            mDbManager.replace(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //单个
    public void addData(OrderRecordBean record) {
        try {
            mDbManager.replace(record);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllData() {
        try {
            mDbManager.delete(OrderRecordBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDataById(int id) {
        try {
            mDbManager.deleteById(OrderRecordBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDataByCondition(WhereBuilder w) {
        try {
            mDbManager.delete(OrderRecordBean.class, w);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateData(OrderRecordBean record, String... updateColumnNames) {
        try {
            mDbManager.update(record, updateColumnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateData2(WhereBuilder w1, WhereBuilder w2,KeyValue... kv) {
        try {
            // w1 is combined with w2 using OR, so every row matching either condition receives the
            // given column values.
            mDbManager.update(OrderRecordBean.class, w1.or(w2) ,kv);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<OrderRecordBean> findAllData(Class<OrderRecordBean> entityClass) {
        List<OrderRecordBean> list = null;
        try {
            list = mDbManager.findAll(entityClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Still null when the query threw, because list starts as null and is only assigned on
        // success.
        return list;
    }

    public List<OrderRecordBean> findDataByCondition(Class<OrderRecordBean> entityClass, WhereBuilder w) {

        List<OrderRecordBean> list = null;
        try {
            list = mDbManager.selector(entityClass).where(w).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up by the orderNo primary key; the result is null when no row matches or the query
     * fails.
     */
    public OrderRecordBean findDataById(String orderNo) {

        OrderRecordBean record = null;
        try {
            record = mDbManager.findById(OrderRecordBean.class, orderNo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return record;
    }
}
