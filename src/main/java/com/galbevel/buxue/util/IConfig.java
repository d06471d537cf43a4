/*
 * Declares a settings store addressed by group and key, with typed setters, typed getters that
 * take a default, and removal of one key or a whole group.
 */
package com.galbevel.buxue.util;

public interface IConfig {

    void setValue(String group, String key, String value);

    void setValue(String group, String key, boolean value);

    void setValue(String group, String key, long value);

    void setValue(String group, String key, float value);

    void setValue(String group, String key, int value);

    /**
     * The getter overload is picked by the default's type, so a long is read with a long default
     * such as 0L.
     */
    long getValue(String group, String key, long defValue);

    int getValue(String group, String key, int defValue);

    boolean getValue(String group, String key, boolean defValue);

    float getValue(String group, String key, float defValue);

    String getValue(String group, String key, String defValue);

    void deleteValue(String group, String key);

    void removeGroup(String group);
}
