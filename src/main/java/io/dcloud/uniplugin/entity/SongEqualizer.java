/*
 * Pairs a band name, fixed at construction, with a gain kept as text that callers may replace
 * through setValue.
 */
package io.dcloud.uniplugin.entity;

/**
 * 均衡器频段：名称（如 60Hz）与增益值（dB，字符串）
 */
public class SongEqualizer {
    private final String name;
    private String value;

    public SongEqualizer(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
