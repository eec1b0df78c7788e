package com.lanrato.riversdk.games37.model;

/**
 * A reply to a page (JSON by Gson): result "1" for success, else the failure code; msg; data.
 */
public class Games37JSParams {

    private String result;
    private String msg;
    private Games37PageInfo data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Games37PageInfo data) {
        this.data = data;
    }
}
