/*
 * One shared instance, made on first use, keeps these values in memory for the life of the
 * process.
 */
package com.lanrato.riversdk.core.model;

import java.util.Locale;

/**
 * The signed-in account and the game's server as the SDK's pages need them.
 */
public class UserInformation {
    private static UserInformation instance;

    /**
     * Empty rather than null until they are set, so pages get "" before a sign-in or server
     * report.
     */
    private String loginAccount = "";
    private String serverId = "";
    /**
     * Read once from the default Locale when the instance is built; it has no setter.
     */
    private String appLanguage = Locale.getDefault().getLanguage();

    public static synchronized UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getAppLanguage() {
        return appLanguage;
    }
}
