/*
 * Groups the DAOs of four entities, Street, BuildObject, MyAddress and HistoryAddress, over one
 * database. The constructor clones each DAO's config from the shared map and gives the clone its
 * own identity scope of the given type, so cached entities belong to this session only; clear
 * empties those caches. Callers fetch a DAO through its getter, and the session routes generic
 * entity calls to it by class.
 */
package com.melmetec.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig streetDaoConfig;
    private final DaoConfig buildObjectDaoConfig;
    private final DaoConfig myAddressDaoConfig;
    private final DaoConfig historyAddressDaoConfig;

    private final StreetDao streetDao;
    private final BuildObjectDao buildObjectDao;
    private final MyAddressDao myAddressDao;
    private final HistoryAddressDao historyAddressDao;

    /**
     * The map must hold a config for each of the four DAO classes; a missing one makes get return
     * null and clone throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        streetDaoConfig = daoConfigMap.get(StreetDao.class).clone();
        streetDaoConfig.initIdentityScope(type);

        buildObjectDaoConfig = daoConfigMap.get(BuildObjectDao.class).clone();
        buildObjectDaoConfig.initIdentityScope(type);

        myAddressDaoConfig = daoConfigMap.get(MyAddressDao.class).clone();
        myAddressDaoConfig.initIdentityScope(type);

        historyAddressDaoConfig = daoConfigMap.get(HistoryAddressDao.class).clone();
        historyAddressDaoConfig.initIdentityScope(type);

        streetDao = new StreetDao(streetDaoConfig, this);
        buildObjectDao = new BuildObjectDao(buildObjectDaoConfig, this);
        myAddressDao = new MyAddressDao(myAddressDaoConfig, this);
        historyAddressDao = new HistoryAddressDao(historyAddressDaoConfig, this);

        // Registration links each entity class to its DAO, which the session's generic insert,
        // load and delete methods look up.
        registerDao(Street.class, streetDao);
        registerDao(BuildObject.class, buildObjectDao);
        registerDao(MyAddress.class, myAddressDao);
        registerDao(HistoryAddress.class, historyAddressDao);
    }
    
    /**
     * Only drops cached entity instances; rows in the database stay.
     */
    public void clear() {
        streetDaoConfig.getIdentityScope().clear();
        buildObjectDaoConfig.getIdentityScope().clear();
        myAddressDaoConfig.getIdentityScope().clear();
        historyAddressDaoConfig.getIdentityScope().clear();
    }

    public StreetDao getStreetDao() {
        return streetDao;
    }

    public BuildObjectDao getBuildObjectDao() {
        return buildObjectDao;
    }

    public MyAddressDao getMyAddressDao() {
        return myAddressDao;
    }

    public HistoryAddressDao getHistoryAddressDao() {
        return historyAddressDao;
    }

}
