package io.dcloud.uniplugin;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The device's part of MediaPlayer that Robolectric leaves out: playback params are kept (a device
 * returns the current ones), the file's track count is reported, and each data source's duration
 * is read from the WAV file itself. Named in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    /**
     * Tracks in every file (video and audio); Robolectric itself lists none.
     */
    static int trackCount = 0;

    private PlaybackParams playbackParams = new PlaybackParams();
    int selectedTrack = -1;

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }

    @Implementation
    protected MediaPlayer.TrackInfo[] getTrackInfo() {
        return new MediaPlayer.TrackInfo[trackCount];
    }

    @Implementation
    protected void selectTrack(int index) {
        selectedTrack = index;
    }

    /**
     * Every data source gets the duration of its WAV file; one that is no readable WAV file gets
     * none, so setDataSource fails as it does on a device.
     */
    static void useWavDurations() {
        trackCount = 0;
        setMediaInfoProvider(source -> {
            try {
                Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                String path = (String) field.get(source);
                File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
                try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
                    int ms = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
                    return new MediaInfo(ms, 0);
                }
            } catch (Exception e) {
                return null;
            }
        });
    }
}
