/*
 * A process-wide singleton that holds no state of its own. Every getter and setter goes straight
 * to one private SharedPreferences file, keyed by the constants below. All values are strings
 * except the terms state, which is an int. Games37LoginManagerImpl.saveAccount writes the account
 * fields after each successful sign-in, bind or unbind. Writes use apply(), so a later read in the
 * same process sees them at once, while the disk write finishes in the background.
 */
package com.lanrato.riversdk.games37.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The signed-in account as the SDK keeps it between runs, in the SharedPreferences file PREFS_NAME.
 * A value never set reads as "" (the terms state as 1).
 */
public class Games37LoginDao {
    public static final String PREFS_NAME = "games37_login";

    /**
     * The bind flags are stored as whatever string the server's answer held, not as booleans.
     */
    public static final String IS_GP_BIND = "is_gp_bind";
    public static final String IS_FB_BIND = "is_fb_bind";
    public static final String GP_NAME = "gp_name";
    public static final String FB_NAME = "fb_name";
    public static final String GP_ACCOUNT = "gp_account";
    public static final String FB_ACCOUNT = "fb_account";
    public static final String USER_ID = "userId";
    public static final String LOGIN_ACCOUNT = "loginAccount";
    public static final String SERVER_ID = "serverId";
    public static final String ROLE_NAME = "roleName";
    public static final String USER_CENTER_URL = "userCenterUrl";
    /**
     * Stored as an int, so it must only be read through getLTermState; reading this key with
     * getString would throw ClassCastException.
     */
    public static final String L_TERM_STATE = "lTermState";
    public static final String DEVICE_ID = "deviceId";

    /**
     * Created lazily by getInstance; since all data lives in SharedPreferences, every call must be
     * given a Context.
     */
    private static Games37LoginDao instance;

    /**
     * Synchronized so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized Games37LoginDao getInstance() {
        if (instance == null) {
            instance = new Games37LoginDao();
        }
        return instance;
    }

    public String isBindGooglePlay(Context context) {
        return get(context, IS_GP_BIND);
    }

    /**
     * Passing null removes the key; a missing answer field in saveAccount therefore clears the
     * value, and the getter then returns "".
     */
    public void setBindGooglePlay(Context context, String isBind) {
        put(context, IS_GP_BIND, isBind);
    }

    public String isBindFacebook(Context context) {
        return get(context, IS_FB_BIND);
    }

    public void setBindFacebook(Context context, String isBind) {
        put(context, IS_FB_BIND, isBind);
    }

    public String getGPName(Context context) {
        return get(context, GP_NAME);
    }

    public void setGPName(Context context, String name) {
        put(context, GP_NAME, name);
    }

    public String getFBName(Context context) {
        return get(context, FB_NAME);
    }

    public void setFBName(Context context, String name) {
        put(context, FB_NAME, name);
    }

    public String getGPAccount(Context context) {
        return get(context, GP_ACCOUNT);
    }

    public void setGPAccount(Context context, String account) {
        put(context, GP_ACCOUNT, account);
    }

    public String getFBAccount(Context context) {
        return get(context, FB_ACCOUNT);
    }

    public void setFBAccount(Context context, String account) {
        put(context, FB_ACCOUNT, account);
    }

    public String getUserId(Context context) {
        return get(context, USER_ID);
    }

    public void setUserId(Context context, String userId) {
        put(context, USER_ID, userId);
    }

    public String getLoginAccount(Context context) {
        return get(context, LOGIN_ACCOUNT);
    }

    public void setLoginAccount(Context context, String loginAccount) {
        put(context, LOGIN_ACCOUNT, loginAccount);
    }

    public String getServerId(Context context) {
        return get(context, SERVER_ID);
    }

    public void setServerId(Context context, String serverId) {
        put(context, SERVER_ID, serverId);
    }

    public String getRoleName(Context context) {
        return get(context, ROLE_NAME);
    }

    public void setRoleName(Context context, String roleName) {
        put(context, ROLE_NAME, roleName);
    }

    public String getUserCenterUrl(Context context) {
        return get(context, USER_CENTER_URL);
    }

    public void setUserCenterUrl(Context context, String url) {
        put(context, USER_CENTER_URL, url);
    }

    /**
     * 1 until the player agrees to the terms (GDPRDialog then stores 0).
     */
    public int getLTermState(Context context) {
        // The default of 1 is returned both before any write and after the preferences are
        // cleared.
        return prefs(context).getInt(L_TERM_STATE, 1);
    }

    public void setLTermState(Context context, int state) {
        // Like every other setter, this writes asynchronously with apply(), and the value is
        // visible in memory immediately.
        prefs(context).edit().putInt(L_TERM_STATE, state).apply();
    }

    /**
     * This install's device id: a random UUID made on first use and kept from then on.
     */
    public synchronized String getDeviceId(Context context) {
        // The check and the creation both run under this instance's lock, so two concurrent first
        // calls cannot store two different UUIDs.
        String deviceId = get(context, DEVICE_ID);
        // get never returns null here; an absent key reads as "", and putString with null removes
        // the key rather than storing null.
        if (deviceId.isEmpty()) {
            // If the preferences are cleared, the next call makes and stores a new UUID, so the id
            // changes.
            deviceId = UUID.randomUUID().toString();
            put(context, DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private SharedPreferences prefs(Context context) {
        // Android returns the same SharedPreferences object for a given name within one process,
        // so calling this again on every access stays consistent.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply() publishes to the in-memory copy right away, which is what lets getDeviceId read back
     * the UUID it just stored.
     */
    private void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
