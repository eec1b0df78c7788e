package com.lanrato.riversdk.games37.model;

import java.util.List;

/**
 * The data of a page's reply (JSON by Gson): bind_info, and user_info where the reply has it (a
 * null user_info is left out of the JSON).
 */
public class Games37PageInfo {

    private List<Games37PlatBindInfo> bind_info;
    private Games37JSUserInfo user_info;

    public Games37PageInfo() {
    }

    public Games37PageInfo(List<Games37PlatBindInfo> bind_info, Games37JSUserInfo user_info) {
        this.bind_info = bind_info;
        this.user_info = user_info;
    }

    public void setBind_info(List<Games37PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }
}
