/*
 * Lazily created singleton that wraps the greenDAO DAOs from the DaoSession held by AppState,
 * covering users, therapy records and countries. The constructor clears the session's identity
 * scopes once, so later loads are not served from entities cached earlier. Every accessor fetches
 * its DAO from the session on each call instead of keeping a reference. Both therapy queries are
 * limited to the user currently held by AppState.
 */
package com.daltalix.tenstherapy.device;

import com.daltalix.tenstherapy.greendao.CountryInfoDao;
import com.daltalix.tenstherapy.greendao.TherapyInfoDao;
import com.daltalix.tenstherapy.greendao.UserInfoDao;
import com.daltalix.tenstherapy.modle.CountryInfo;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.socks.library.KLog;

import java.util.List;

/*
 * 本地数据存储管理辅助类
 * 
 * 访问数据都通过LocalDataStore调用
 * 
 */
public class LocalDataStore {
	// 单例
	private static LocalDataStore instance = null;

	/**
	 * Runs once, on the first getInstance call; it drops cached entity objects so later loads come
	 * from the database.
	 */
	private LocalDataStore() {
		AppState.getInstance().getDaoSession().clearAllIdentityScopes();
	}


	/**
	 * The first call builds the instance and clears the identity scopes; later calls return the
	 * same object.
	 */
	public static LocalDataStore getInstance() {
		if (instance == null) {
			instance = new LocalDataStore();
		}
		return instance;
	}



	private UserInfoDao getUserDao(){
		return AppState.getInstance().getDaoSession().getUserInfoDao();
	}
	private TherapyInfoDao getTherapyDao(){
		return AppState.getInstance().getDaoSession().getTherapyInfoDao();
	}
	private CountryInfoDao getCountryDao(){
		return AppState.getInstance().getDaoSession().getCountryInfoDao();
	}

	public void deleteUserById(long id) {
		getUserDao().deleteByKey(id);
	}

	public void saveTherapyInfo(TherapyInfo therapy) {
		// insertOrReplace returns the row id, which is logged.
		long result = getTherapyDao().insertOrReplace(therapy);
		KLog.c("-------insertOrReplace\u3000" + result);

	}

	public void saveUser(UserInfo user) {
		getUserDao().insertOrReplace(user);
	}

	public void replaceCountries(List<CountryInfo> list) {
		// Deletes every stored country, then inserts the new list one row at a time. An empty list
		// leaves the table empty.
		getCountryDao().deleteAll();
		for (CountryInfo country : list) {
			getCountryDao().insert(country);
		}
	}


	public UserInfo getUser(long id) {
		return getUserDao().load(id);
	}

	//清空user表
	public void clearUsers() {
		//删除所有
		getUserDao().deleteAll();
	}

	public void saveTherapies(List<TherapyInfo> list) {
		// Writes the whole list in one transaction instead of one write per row.
		getTherapyDao().insertOrReplaceInTx(list);
	}

	public List<CountryInfo> getCountries() {
		return  getCountryDao().loadAll();
	}

	public List<UserInfo> getUsersByParent(long parentId) {
		return getUserDao().queryBuilder().where(UserInfoDao.Properties.parentId.eq(parentId)).build().list();
	}
	public List<TherapyInfo> getPendingTherapies() {
		// The two where conditions are combined with AND: the current user's rows that have id 0,
		// newest startTime first.
		return getTherapyDao().queryBuilder().where(TherapyInfoDao.Properties.userId.eq(AppState.getInstance().getUser().id))
				.orderDesc(TherapyInfoDao.Properties.startTime)
				.where(TherapyInfoDao.Properties.id.eq(0))//未上传数据
				.build().list();
	}

	public List<TherapyInfo> getTherapyHistory() {
		// Same user filter and ordering as getPendingTherapies, without the id 0 condition, so
		// uploaded and pending rows are both returned.
		return getTherapyDao().queryBuilder().where(TherapyInfoDao.Properties.userId.eq(AppState.getInstance().getUser().id))
				.orderDesc(TherapyInfoDao.Properties.startTime)
				.build().list();
	}



}
