package com.lanrato.riversdk.games37.model;

/**
 * The signed-in account and the game's role as the pages get them (JSON by Gson).
 */
public class Games37JSUserInfo {

    private String roleId;
    private String serverId;
    private String serverName;
    private String roleName;
    private String userId;
    private String loginAccount;

    public Games37JSUserInfo(String roleId, String serverId, String serverName, String roleName,
                             String userId, String loginAccount) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleName = roleName;
        this.userId = userId;
        this.loginAccount = loginAccount;
    }
}
