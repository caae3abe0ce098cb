/*
 * Plain data holder pairing a numeric code and message with a nested object carrying one string.
 */
package com.batch.compression.media.loginAndVip.model;

public class PolicyModel {
    /**
     * Fixed values the code field can be set to.
     */
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;

    public int code;
    public String msg;
    public Obj obj;

    public static class Obj{
        public String privContent;
    }
}
