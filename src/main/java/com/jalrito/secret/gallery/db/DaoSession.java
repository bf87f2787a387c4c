/*
 * Builds one working session over the three tables. The constructor clones each table's config
 * from the map that DaoMaster filled, gives each clone an identity scope of the requested type,
 * builds the DAO on that clone, and registers the DAO under its entity class so the inherited
 * generic methods can route to it. Because the configs are cloned, two sessions from the same
 * DaoMaster keep separate entity caches, and clear() empties only this session's caches.
 */
package com.jalrito.secret.gallery.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.db.LocalFile;

import com.jalrito.secret.gallery.db.ActiveFileDao;
import com.jalrito.secret.gallery.db.HideFileDao;
import com.jalrito.secret.gallery.db.LocalFileDao;

// Written in the form that greenDAO 3.2.2's generator emits (this build runs no generator).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig activeFileDaoConfig;
    private final DaoConfig hideFileDaoConfig;
    private final DaoConfig localFileDaoConfig;

    private final ActiveFileDao activeFileDao;
    private final HideFileDao hideFileDao;
    private final LocalFileDao localFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map from DaoMaster.newSession holds all three DAO classes, because its constructor
        // registers each one; a map without this class would make get() return null and the
        // clone() call throw.
        activeFileDaoConfig = daoConfigMap.get(ActiveFileDao.class).clone();
        activeFileDaoConfig.initIdentityScope(type);

        hideFileDaoConfig = daoConfigMap.get(HideFileDao.class).clone();
        hideFileDaoConfig.initIdentityScope(type);

        localFileDaoConfig = daoConfigMap.get(LocalFileDao.class).clone();
        localFileDaoConfig.initIdentityScope(type);

        // The DAOs must be built after their configs have identity scopes, since each DAO takes
        // its cache from the config passed in here.
        activeFileDao = new ActiveFileDao(activeFileDaoConfig, this);
        hideFileDao = new HideFileDao(hideFileDaoConfig, this);
        localFileDao = new LocalFileDao(localFileDaoConfig, this);

        registerDao(ActiveFile.class, activeFileDao);
        registerDao(HideFile.class, hideFileDao);
        registerDao(LocalFile.class, localFileDao);
    }
    
    /**
     * Emptying the caches makes later loads rebuild objects from the rows instead of returning
     * instances kept from earlier reads; the DAOs stay usable afterwards.
     */
    public void clear() {
        activeFileDaoConfig.clearIdentityScope();
        hideFileDaoConfig.clearIdentityScope();
        localFileDaoConfig.clearIdentityScope();
    }

    public ActiveFileDao getActiveFileDao() {
        return activeFileDao;
    }

    public HideFileDao getHideFileDao() {
        return hideFileDao;
    }

    public LocalFileDao getLocalFileDao() {
        return localFileDao;
    }

}
