/*
 * Holds one named address: a list of candidate URLs, and the single URL that NetWorkService sends
 * to. getValue returns the live list, so adding to it changes this bean.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;

/**
 * A named server address: all its candidate URLs and the one in use.
 */
public class AddressConfigBean {

    private String name;
    private ArrayList<String> value = new ArrayList<String>();
    /**
     * Null until set; NetWorkService refuses to send a request to an address in that state.
     */
    private String priorityValue;

    public AddressConfigBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }
}
