/*
 * Tests MusicServicePlayModule against a MusicService that each test starts by hand from the
 * intent the module requests. setUp records the module's events through PluginTestSupport.attach
 * and every MediaPlayer created, in order, and each test then lets time pass before checking the
 * events by their what and code fields. A code of 200 marks success and 201 a command that failed
 * or came before initMusic. Audio sources are WAV files written to a temporary folder.
 */
package io.dcloud.uniplugin;

import static android.os.Looper.getMainLooper;
import static io.dcloud.uniplugin.PluginTestSupport.pass;
import static io.dcloud.uniplugin.PluginTestSupport.wav;
import static io.dcloud.uniplugin.PluginTestSupport.what;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.PluginTestSupport.Event;
import io.dcloud.uniplugin.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlayModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MusicServicePlayModule module = new MusicServicePlayModule();
    private List<Event> events;
    /**
     * Filled in creation order by the listener set in setUp, so index 0 is the first player the
     * service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowDeviceMediaPlayer.useWavDurations();
        // The listener is static on ShadowMediaPlayer; a test that sets its own replaces this one,
        // and players then stays empty.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        events = PluginTestSupport.attach(module, Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * initMusicService, then Android's part: the service created from the intent it started.
     */
    private ServiceController<MusicService> startService() {
        // The module asks Android to start the service; Robolectric only records the intent, which
        // is read back and used to build the service.
        module.initMusicService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // Runs create, then one start command with flags 0 and start id 1.
        return Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
    }

    /**
     * The receivers registered for that action, with their flags.
     */
    private static List<ShadowApplication.Wrapper> receiversOf(String action) {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matches on the action alone; other parts of the filter are ignored.
            if (wrapper.intentFilter.hasAction(action)) {
                found.add(wrapper);
            }
        }
        return found;
    }

    private int lastCode(int what) {
        List<Event> found = what(events, what);
        assertFalse("no event what " + what, found.isEmpty());
        // The latest event with that what counts; the cast assumes its code is an Integer.
        return (int) found.get(found.size() - 1).get("code");
    }

    @Test
    public void theServicePlaysAndReportsEachCommand() throws Exception {
        startService();
        assertEquals(200, lastCode(101));

        // A 3-second WAV, so the what 1 event reports setduration as 3000.
        module.initMusic(new JSONObject().fluentPut("accUrl", wav(tmp.getRoot(), "acc.wav", 3).getPath()).fluentPut("pitch", 0));
        pass(10);
        assertEquals(3000, what(events, 1).get(0).get("setduration"));

        module.play();
        pass(700);
        assertEquals(200, lastCode(2));
        List<Event> progress = what(events, 4);
        float position = (float) progress.get(progress.size() - 1).get("setaudiotime");
        // After 700 ms of playback, the latest progress position must lie strictly between 0 and
        // 1.
        assertTrue(position > 0 && position < 1);

        module.seek(new JSONObject().fluentPut("time", 1.5));
        module.setMusicSpeed(new JSONObject().fluentPut("speed", 1.25));
        module.setMusicPitch(new JSONObject().fluentPut("pitch", 2));
        pass(10);
        assertEquals(200, lastCode(5));
        assertEquals(200, lastCode(6));
        Event pitch = what(events, 7).get(0);
        assertEquals(2f, (float) pitch.get("pitch"), 0f);
        assertEquals(1.25f, (float) pitch.get("speed"), 0f);

        // After seeking to 1.5 s of the 3 s file at speed 1.25, the remaining 1.5 s plays in 1.2
        // s, so the 1600 ms waited here is enough for the what 9 event.
        pass(1600);
        assertEquals(200, lastCode(9));

        module.pause();
        module.release();
        pass(10);
        assertEquals(200, lastCode(3));
        assertEquals(200, lastCode(10));
        // The first player has been released by now.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void eachReplyReachesThePageOnceUntilItIsDestroyed() throws Exception {
        startService();
        String acc = wav(tmp.getRoot(), "acc.wav", 3).getPath();

        module.initMusic(new JSONObject().fluentPut("accUrl", acc).fluentPut("pitch", 0));
        pass(10);
        module.initMusic(new JSONObject().fluentPut("accUrl", acc).fluentPut("pitch", 0));
        pass(10);
        // Each initMusic gets its own what 1 reply, and the second releases the first player.
        assertEquals(2, what(events, 1).size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        module.onActivityDestroy();
        module.play();
        pass(10);
        // After onActivityDestroy, play still runs but no what 2 event reaches the list.
        assertTrue(what(events, 2).isEmpty());
    }

    @Test
    public void theServiceListensToThisAppOnlyAndStopsAtDestroy() {
        ServiceController<MusicService> service = startService();
        // The flags are masked so only the not-exported bit is compared, whatever other flags the
        // service sets.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiversOf(MusicService.playAction_1).get(0).flags & Context.RECEIVER_NOT_EXPORTED);

        service.destroy();

        assertTrue(receiversOf(MusicService.playAction_1).isEmpty());
    }

    @Test
    public void aSlowSourceIsPreparedWithoutHoldingTheMainThread() throws Exception {
        startService();
        // Every source now reports a 3000 ms duration and takes 2000 ms of Robolectric's clock to
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 2000));
        long before = SystemClock.uptimeMillis();

        module.initMusic(new JSONObject().fluentPut("accUrl", "http://localhost/acc.mp3").fluentPut("pitch", 0));
        // idle runs due tasks without moving the clock forward, so the duration event cannot have
        // arrived yet and the clock must show less than 2000 ms passed.
        shadowOf(getMainLooper()).idle();
        assertTrue(SystemClock.uptimeMillis() - before < 2000);
        assertTrue(what(events, 1).isEmpty());

        // Moving the clock 2000 ms forward completes the preparation, and the duration event
        // follows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3000, what(events, 1).get(0).get("setduration"));
    }

    @Test
    public void aDataSourceThatCannotBeOpenedGivesInitCode201AndPlayThen201() throws Exception {
        // as on a device: a player that is not prepared does not start
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        startService();

        // missing.wav is never written, so the data source cannot be opened.
        module.initMusic(new JSONObject().fluentPut("accUrl", tmp.getRoot() + "/missing.wav").fluentPut("pitch", 0));
        pass(10);
        assertEquals(201, lastCode(1));

        module.play();
        pass(10);
        assertEquals(201, lastCode(2));
    }

    @Test
    public void commandsBeforeInitMusicGiveCode201() throws Exception {
        startService();

        // Both play and seek are sent before initMusic, so there is no player to act on.
        module.play();
        module.seek(new JSONObject().fluentPut("time", 1));
        pass(10);

        assertEquals(201, lastCode(2));
        assertEquals(201, lastCode(5));
    }
}
