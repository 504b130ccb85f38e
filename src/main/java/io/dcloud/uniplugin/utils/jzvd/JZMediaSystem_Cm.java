/*
 * Drives an android.media.MediaPlayer for a Jzvd_Cm. prepare builds a fresh player, registers this
 * object for prepared, completion and size events, and prepares asynchronously. onPrepared then
 * starts playback, so no start call is needed after prepare. Completion and size changes are
 * forwarded to the owning view. Apart from isPlaying and release, the control and query methods
 * use the player without a null check, so they belong between prepare and release.
 */
package io.dcloud.uniplugin.utils.jzvd;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * 基于系统 MediaPlayer 的播放内核，用 PlaybackParams 变速变调
 */
public class JZMediaSystem_Cm extends JZMediaInterface_Cm implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mediaPlayer;

    public JZMediaSystem_Cm(Jzvd_Cm jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare(String url) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        jzvd.onCompletion();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        jzvd.onVideoSizeChanged(width, height);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        // 已释放的播放器不在播放
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        // Narrowed to int for MediaPlayer, which seeks in milliseconds.
        mediaPlayer.seekTo((int) time);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes a second release a no-op and lets isPlaying report false.
            mediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        // Reads the current params first, so only the speed changes and an earlier pitch is kept.
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
    }

    @Override
    public void setPitch(float pitch, float speed) {
        // Pitch and speed go in one params object, so a pitch change keeps the given speed instead
        // of resetting it.
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setPitch(pitch).setSpeed(speed));
    }

    @Override
    public void selectTrack(int index) {
        mediaPlayer.selectTrack(index);
    }

    @Override
    public int getTrackInfos() {
        return mediaPlayer.getTrackInfo().length;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
}
