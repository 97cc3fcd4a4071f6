/*
 * Builds one set of DAOs per session over a shared database. For each of the three entities it
 * clones the master's DaoConfig and gives the clone its own identity scope of the requested type.
 * It then builds the DAO on that clone and registers the DAO under its entity class, so generic
 * session calls can find it. The cloned configs are kept in fields so clearAllIdentityScopes can
 * empty each cache.
 */
package com.daltalix.tenstherapy.greendao;

import com.daltalix.tenstherapy.modle.CountryInfo;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig countryInfoDaoConfig;
    private final DaoConfig therapyInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    private final CountryInfoDao countryInfoDao;
    private final TherapyInfoDao therapyInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's config and from
        // other sessions; initializing the scope on the shared config would let sessions share
        // cached entities.
        countryInfoDaoConfig = daoConfigMap.get(CountryInfoDao.class).clone();
        countryInfoDaoConfig.initIdentityScope(type);

        therapyInfoDaoConfig = daoConfigMap.get(TherapyInfoDao.class).clone();
        therapyInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        countryInfoDao = new CountryInfoDao(countryInfoDaoConfig, this);
        therapyInfoDao = new TherapyInfoDao(therapyInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // Maps each entity class to its DAO, which the base session uses when it is handed an
        // entity to insert, update or delete.
        registerDao(CountryInfo.class, countryInfoDao);
        registerDao(TherapyInfo.class, therapyInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Empties the cached entity instances in all three scopes, so later loads read fresh rows from
     * the database.
     */
    public void clearAllIdentityScopes(){
        countryInfoDaoConfig.clearIdentityScope();
        therapyInfoDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    public CountryInfoDao getCountryInfoDao() {
        return countryInfoDao;
    }

    public TherapyInfoDao getTherapyInfoDao() {
        return therapyInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
}
