/*
 * Keeps one shared, in-memory cache of the current user's Google Play and Facebook binding flags,
 * display names and accounts, all held as strings. The getters fill an empty field lazily from
 * Games37LoginDao, using the application context that init stores. Until init has run, they just
 * return the cached value, which starts as an empty string. Setters overwrite the cache directly,
 * and resetUserInformation empties it so that later reads go back to the DAO.
 */
package com.lanrato.riversdk.games37.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

/**
 * Games37 用户 绑定信息
 */

public class Games37UserInformation {
	
	public static final String TAG = Games37UserInformation.class.getSimpleName();
	
	/**
	 * Application context kept by init; while it is null every getter skips the DAO lookup.
	 */
	private Context mContext;
	private boolean isInit = false;

	private String isBindGooglePlay = "";
	private String isBindFacebook = "";
	private String gpName = "";
	private String fbName = "";
	private String gpAccount = "";
	private String fbAccount = "";
	private String twAccount = "";
	private Games37LoginDao mLoginDao = Games37LoginDao.getInstance();

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile Games37UserInformation instance;
	private static byte[] lock = new byte[0];
	
	private Games37UserInformation() {
		
	}
	
	public static Games37UserInformation getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new Games37UserInformation();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only the first context is kept; later calls do not replace it. Storing the application
	 * context rather than the Activity means the singleton does not hold a screen alive.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		
		if (mLoginDao == null) {
			mLoginDao = Games37LoginDao.getInstance();
		}
		
		if (isInit) {
			
		}
	}
	
	/**
	 * After this, each getter reloads from the DAO on its next call, because the fields are empty
	 * again.
	 */
	public void resetUserInformation() {
		isBindGooglePlay = "";
		isBindFacebook = "";
		gpName = "";
		fbName = "";
		fbName = "";

		gpAccount = "";
		fbAccount = "";
		twAccount = "";
	}
	
	public String isBindGooglePlay() {
		// The DAO is asked only while the cached value is empty. Once a value is cached or set, it
		// is returned as is until a reset. If the DAO returns an empty string, the next call asks
		// again.
		if (StringVerifyUtil.isEmpty(isBindGooglePlay) && mContext != null && mLoginDao != null) {
			isBindGooglePlay = mLoginDao.isBindGooglePlay(mContext);
		}
		return isBindGooglePlay;
	}

	public void setBindGooglePlay(String isBindGooglePlay) {
		this.isBindGooglePlay = isBindGooglePlay;
	}

	public String isBindFacebook() {
		if (StringVerifyUtil.isEmpty(isBindFacebook) && mContext != null && mLoginDao != null) {
			isBindFacebook = mLoginDao.isBindFacebook(mContext);
		}
		return isBindFacebook;
	}

	public void setBindFacebook(String isBindFacebook) {
		this.isBindFacebook = isBindFacebook;
	}
	
	public String getGpName() {
		if (StringVerifyUtil.isEmpty(gpName) && mContext != null && mLoginDao != null) {
			gpName = mLoginDao.getGPName(mContext);
		}
		return gpName;
	}

	public void setGpName(String gpName) {
		this.gpName = gpName;
	}

	public String getFbName() {
		if (StringVerifyUtil.isEmpty(fbName) && mContext != null && mLoginDao != null) {
			fbName = mLoginDao.getFBName(mContext);
		}
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}
	
	
	public String getGpAccount() {
		if (StringVerifyUtil.isEmpty(gpAccount) && mContext != null && mLoginDao != null) {
			gpAccount = mLoginDao.getGPAccount(mContext);
		}
		return gpAccount;
	}

	public void setGpAccount(String gpAccount) {
		this.gpAccount = gpAccount;
	}

	public String getFbAccount() {
		if (StringVerifyUtil.isEmpty(fbAccount) && mContext != null && mLoginDao != null) {
			fbAccount = mLoginDao.getFBAccount(mContext);
		}
		return fbAccount;
	}

	public void setFbAccount(String fbAccount) {
		this.fbAccount = fbAccount;
	}

	public void setTwAccount(String twAccount) {
		this.twAccount = twAccount;
	}

}
