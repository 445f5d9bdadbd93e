/*
 * Maps forum board type labels to enum constants and back. Each constant stores its label,
 * toString returns it, and from matches a label back to its constant, so from(x.toString())
 * returns x for every constant.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

/**
 * 论坛模块的类型
 * 
 */
public enum ModuleTypeEnum {
    /** 主版 **/
    PUBLIC("主版"),
    /** 副版 **/
    TECH("副版"),
    /** 城市 **/
    CITY("城市"),
    /** 旅游 **/
    TRAVEL("旅游"),
    /**来吧**/
    LAIBA("来吧");

    private final String type;

    ModuleTypeEnum(String type) {
        this.type = type;
    }

    /**
     * 根据版块字符串，得到相应的版块类型
     */
    public static ModuleTypeEnum from(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.equalsIgnoreCase("副版") || value.equalsIgnoreCase(TECH.type)) {
                return TECH;
            } else if (value.equalsIgnoreCase("城市") || value.equalsIgnoreCase(CITY.type)) {
                return CITY;
            } else if (value.equalsIgnoreCase("主版") || value.equalsIgnoreCase(PUBLIC.type)) {
                return PUBLIC;
            } else if (value.equalsIgnoreCase("来吧") || value.equalsIgnoreCase(LAIBA.type)) {
                return LAIBA;
            } else if (value.equalsIgnoreCase(TRAVEL.type)) {
                return TRAVEL;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.type;
    }
}
