package io.dcloud.uniplugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part for the tests: the page the modules run on, their events, media files and time.
 */
final class PluginTestSupport {

    record Event(String name, Map<String, Object> params) {
        Object get(String key) {
            return params.get(key);
        }
    }

    private PluginTestSupport() {
    }

    /**
     * Sets the module's SDK instance on the page, as the runtime does; the list receives its events.
     */
    static List<Event> attach(UniModule module, Activity page) {
        List<Event> events = Collections.synchronizedList(new ArrayList<>());
        module.mUniSDKInstance = new UniSDKInstance(page, (name, params) -> events.add(new Event(name, new HashMap<>(params))));
        return events;
    }

    /**
     * The events with that "what", in order.
     */
    static List<Event> what(List<Event> events, int what) {
        List<Event> found = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) {
                if (Integer.valueOf(what).equals(event.get("what"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /**
     * A silent mono WAV of that length.
     */
    static File wav(File dir, String name, int seconds) throws Exception {
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] pcm = new byte[8000 * 2 * seconds];
        File file = new File(dir, name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000L * seconds),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /**
     * A zip of the files, each encrypted with the password (standard zip encryption).
     */
    static File encryptedZip(File zip, String password, File... files) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            for (File file : files) {
                zipFile.addFile(file, parameters);
            }
        }
        return zip;
    }

    /**
     * The device's part for a VideoView, which never prepares its video here: a MediaPlayer
     * prepared on its video goes to its prepared listener.
     */
    static void prepareVideo(VideoView view) throws Exception {
        ShadowVideoView video = shadowOf(view);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoPath());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
    }

    /**
     * Lets ms pass: real time for Timers and threads, Robolectric's clock for players and the looper.
     */
    static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lets time pass until the condition holds, at most 10 s.
     */
    static void passUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            pass(10);
        }
    }
}
