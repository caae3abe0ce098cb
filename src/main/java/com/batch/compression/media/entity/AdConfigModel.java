/*
 * Holds a result as a status code, a message and a map of string pairs, each read and replaced
 * through plain accessors.
 */
package com.batch.compression.media.entity;

import java.util.Map;

public class AdConfigModel {
    public static final int ERRORCODE = 0;

    public static final int SUCCESSCODE = 200;

    public static final int USEREXISTCODE = 1;

    /**
     * Starts at 0, which equals ERRORCODE, so a new instance reads as an error until setCode runs.
     */
    private int code;

    private String msg;

    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

}
