/*
 * Mutable holder for one audio track: its file path, volume and mute flag. The setters store
 * values as given, with no range check on volume, and toString prints all three for logging.
 */
package io.dcloud.uniplugin.entity;

/**
 * 音轨：文件路径、音量（0–15）、是否静音
 */
public class AudioTrackVo {
    private String path;
    private int volume;
    private boolean mute;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public String toString() {
        return "AudioTrackVo{path='" + path + "', volume=" + volume + ", mute=" + mute + "}";
    }
}
