/*
 * Mutable public holder of an integer code, a name and a string value; the constructor takes code
 * before name.
 */
package com.galnotra.sdk;

public class ConfigEntry {

    public String name;
    public int code;
    public String value;


    public ConfigEntry(int code, String name, String values) {
        this.name = name;
        this.code = code;
        this.value = values;
    }
}
