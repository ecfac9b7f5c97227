/*
 * Lazily created singleton holding one xUtils database configuration; each getDbManager call asks
 * x.getDb for a manager with that configuration and rethrows DbException unchecked.
 */
package com.ixberen.sunmipos.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用数据库（sunmipos.db）的DbManager，需在x.Ext.init之后使用
 */
public class XUtilsManager {

    private static XUtilsManager instance;
    private final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("sunmipos.db")
            .setDbVersion(1)
            .setAllowTransaction(true);

    private XUtilsManager() {
    }

    public static synchronized XUtilsManager getInstance() {
        if (instance == null) {
            instance = new XUtilsManager();
        }
        return instance;
    }

    /**
     * x.getDb自己按配置缓存DbManager，这里不再缓存
     */
    public DbManager getDbManager() {
        try {
            return x.getDb(daoConfig);
        } catch (DbException e) {
            // Wrapped as IllegalStateException so callers need no checked handling; the cause is
            // kept.
            throw new IllegalStateException(e);
        }
    }
}
