/*
 * A process-wide table from name to AddressConfigBean, which NetWorkService reads before each
 * request. Both methods lock the instance.
 */
package com.android.thinkive.framework.config;

import java.util.HashMap;

/**
 * The framework's address table: a name maps to its address config. Nothing is configured until
 * an address is added.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final HashMap<String, AddressConfigBean> addresses = new HashMap<String, AddressConfigBean>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized AddressConfigBean getAddressConfigBean(String name) {
        return addresses.get(name);
    }

    public synchronized void addAddressConfigBean(AddressConfigBean bean) {
        // A bean whose name is already in the table replaces the earlier one.
        addresses.put(bean.getName(), bean);
    }
}
