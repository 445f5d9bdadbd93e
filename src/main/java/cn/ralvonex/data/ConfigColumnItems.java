/*
 * Column names for the config table, which stores name/value pairs keyed by CONFIGNAME.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

/**
 * config表的表结构
 * 
 */
public class ConfigColumnItems implements BaseColumns {

    public static final String CONFIGNAME = "CONFIGNAME";
    public static final String CONFIGVALUE = "CONFIGVALUE";

    private ConfigColumnItems() {
    }

}
