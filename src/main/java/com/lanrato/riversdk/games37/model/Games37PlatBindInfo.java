package com.lanrato.riversdk.games37.model;

/**
 * One platform's binding as the pages get it (JSON by Gson): type "gp" or "fb", is_bind "1"/"0",
 * name the platform account's name.
 */
public class Games37PlatBindInfo {

    private String type;
    private String is_bind;
    private String name;

    public Games37PlatBindInfo(String type, String is_bind, String name) {
        this.type = type;
        this.is_bind = is_bind;
        this.name = name;
    }
}
