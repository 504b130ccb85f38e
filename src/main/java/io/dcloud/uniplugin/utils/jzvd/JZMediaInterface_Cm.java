/*
 * Abstract playback engine bound to one Jzvd_Cm. Jzvd_Cm.startVideo builds it by reflection, so a
 * subclass needs a public constructor taking Jzvd_Cm. The view then calls prepare at once and
 * hands over a Surface only when its TextureView's surface is ready.
 */
package io.dcloud.uniplugin.utils.jzvd;

import android.view.Surface;

/**
 * 播放内核：Jzvd_Cm 按类创建，准备后自动播放，画面画到 setSurface 给出的 Surface 上
 */
public abstract class JZMediaInterface_Cm {

    /**
     * The owning view; subclasses report completion and video size back through it.
     */
    protected final Jzvd_Cm jzvd;

    public JZMediaInterface_Cm(Jzvd_Cm jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void prepare(String url);

    public abstract void setSurface(Surface surface);

    public abstract void start();

    public abstract void pause();

    public abstract boolean isPlaying();

    /**
     * JZMediaSystem_Cm treats this as milliseconds, the unit getCurrentPosition and getDuration
     * return.
     */
    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSpeed(float speed);

    /**
     * @param pitch 音调比例（2 为升八度）
     * @param speed 同时保持的倍速
     */
    public abstract void setPitch(float pitch, float speed);

    /**
     * @param index 文件中轨道的下标（0 为视频轨）
     */
    public abstract void selectTrack(int index);

    /**
     * @return 文件中的轨道数
     */
    public abstract int getTrackInfos();

    public abstract int getAudioSessionId();
}
