package com.lanmeren.backend.model;

/**
 * One named entry of the system config with its parsed value.
 */
public class ConfigItem<T> {
    private String name;
    private T value;

    public ConfigItem(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
