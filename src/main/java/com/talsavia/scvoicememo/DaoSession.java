/*
 * Holds a greenDAO session for the single memo entity. The constructor clones the MemoEntityDao
 * configuration from the shared map, sets the requested identity scope on the clone, and builds
 * and registers the DAO for MemoEntity. clear empties that scope.
 */
package com.talsavia.scvoicememo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig memoEntityDaoConfig;

    private final MemoEntityDao memoEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope separate from other sessions built from
        // the same map.
        memoEntityDaoConfig = daoConfigMap.get(MemoEntityDao.class).clone();
        memoEntityDaoConfig.initIdentityScope(type);

        memoEntityDao = new MemoEntityDao(memoEntityDaoConfig, this);

        registerDao(MemoEntity.class, memoEntityDao);
    }
    
    public void clear() {
        memoEntityDaoConfig.clearIdentityScope();
    }

    public MemoEntityDao getMemoEntityDao() {
        return memoEntityDao;
    }

}
