/*
 * Exercises TestModule's JS methods under Robolectric and checks both the events it fires and the
 * state of its MediaPlayers. setUp installs WAV durations, attaches the module to a fresh activity
 * to collect its events, and writes the accompaniment WAV. initWithTracks zips two more WAVs under
 * a password and runs initMusic on a side thread. Players are read by reflection from a static
 * list, so tearDown must close the module after every test.
 */
package io.dcloud.uniplugin;

import static io.dcloud.uniplugin.PluginTestSupport.encryptedZip;
import static io.dcloud.uniplugin.PluginTestSupport.pass;
import static io.dcloud.uniplugin.PluginTestSupport.passUntil;
import static io.dcloud.uniplugin.PluginTestSupport.wav;
import static io.dcloud.uniplugin.PluginTestSupport.what;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.PluginTestSupport.Event;
import io.dcloud.uniplugin.entity.AudioTrackVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final TestModule module = new TestModule();
    private List<Event> events;
    private File acc;

    @Before
    public void setUp() throws Exception {
        // This must run before any player is built, so that each data source takes its duration
        // from its WAV file and a file that is not a readable WAV fails setDataSource.
        ShadowDeviceMediaPlayer.useWavDurations();
        events = PluginTestSupport.attach(module, Robolectric.buildActivity(Activity.class).setup().get());
        acc = wav(tmp.getRoot(), "acc.wav", 4);
    }

    @After
    public void tearDown() {
        // the module's player lists are static: leave them empty for the next test
        module.close();
    }

    @SuppressWarnings("unchecked")
    private static List<MediaPlayer> players() throws Exception {
        // The field is static, so it is read with a null target, and the list returned is the
        // module's own list, not a copy.
        Field field = TestModule.class.getDeclaredField("mediaPlayers");
        field.setAccessible(true);
        return (List<MediaPlayer>) field.get(null);
    }

    private void initWithTracks() throws Exception {
        initWithTracks("pw");
    }

    /**
     * initMusic with the two tracks zipped under "pw", opened with that password; the unzip's
     * wait runs on its own thread here, so that a wait without end fails the test.
     */
    private void initWithTracks(String password) throws Exception {
        // The zip is always encrypted with "pw", whatever password initMusic is given, so any
        // other password must fail to open it.
        File zip = encryptedZip(new File(tmp.getRoot(), "tracks.zip"), "pw",
                wav(tmp.getRoot(), "demo.wav", 4), wav(tmp.getRoot(), "sing.wav", 4));
        Thread init = new Thread(() -> module.initMusic(JSONObject.parseObject("{}").fluentPut("accUrl", acc.getPath())
                .fluentPut("trackUrl", zip.getPath()).fluentPut("optionsPath", tmp.getRoot() + "/out")
                .fluentPut("password", password).fluentPut("number", 2)));
        // A daemon thread left waiting cannot keep the test JVM alive, and join(10000) gives
        // initMusic ten seconds before the assertion fails.
        init.setDaemon(true);
        init.start();
        init.join(10000);
        assertFalse("initMusic still waits", init.isAlive());
    }

    @Test
    public void gotoNativePageFiresTestEvent() {
        module.gotoNativePage();

        assertEquals("TestEvent", events.get(0).name());
        assertEquals("11222", events.get(0).get("key"));
    }

    @Test
    public void initMusicUnzipsTheTracksAndBuildsOnePlayerEach() throws Exception {
        initWithTracks();

        Event init = what(events, 1).get(0);
        assertEquals(200, init.get("code"));
        // The WAVs were written with length 4, and the duration read through the shadow comes back
        // as the string "4".
        assertEquals("4", init.get("setduration"));
        List<AudioTrackVo> tracks = (List<AudioTrackVo>) init.get("trackVos");
        // There are three tracks: the accompaniment first, unmuted and at its own path, then the
        // two extracted files, with the last one muted.
        assertEquals(3, tracks.size());
        assertEquals(acc.getPath(), tracks.get(0).getPath());
        assertFalse(tracks.get(0).isMute());
        assertTrue(new File(tracks.get(1).getPath()).exists());
        assertTrue(tracks.get(2).isMute());
        assertEquals(3, players().size());
    }

    @Test
    public void initMusicWithoutTrackUrlPreparesThePlayerSoPlayPlays() throws Exception {
        // Without a trackUrl, no archive is opened and only the accompaniment path is given.
        module.initMusic(JSONObject.parseObject("{}").fluentPut("accUrl", acc.getPath()).fluentPut("number", 0));
        assertEquals(200, what(events, 1).get(0).get("code"));
        // as on a device: start() on a player that was never prepared does not play
        shadowOf(players().get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        module.play();

        // Under EMULATE an unprepared player would not start, so playing here shows that initMusic
        // prepared it.
        assertTrue(players().get(0).isPlaying());
    }

    @Test
    public void initMusicWithAMissingOptionReportsCode201() {
        // With no "number" option, this call reports code 201.
        module.initMusic(JSONObject.parseObject("{}").fluentPut("accUrl", acc.getPath()));

        assertEquals(201, what(events, 1).get(0).get("code"));
    }

    @Test
    public void initMusicWithAWrongPasswordReportsCode201() throws Exception {
        initWithTracks("wrong");

        // The side thread still had to finish, so a failed unzip reports 201 rather than waiting
        // forever.
        assertEquals(201, what(events, 1).get(0).get("code"));
    }

    @Test
    public void initMusicAgainReplacesTheLastSongAlsoWithOldFilesInTheFolder() throws Exception {
        initWithTracks();
        List<MediaPlayer> first = List.copyOf(players());
        wav(new File(tmp.getRoot(), "out"), "old.wav", 4);

        initWithTracks();

        assertEquals(200, what(events, 1).get(1).get("code"));
        assertEquals(acc.getPath(), ((List<AudioTrackVo>) what(events, 1).get(1).get("trackVos")).get(0).getPath());
        // There are four players: the accompaniment plus demo.wav, sing.wav and the leftover
        // old.wav in the out folder. Every player from the first init is released to END.
        assertEquals(4, players().size());
        for (MediaPlayer player : first) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void playReportsProgressInSecondsSeekPauseAndCompletion() throws Exception {
        initWithTracks();

        module.play();
        // Waits for a progress event (4), so that playback is running before the seek.
        passUntil(() -> !what(events, 4).isEmpty());
        module.seek(new JSONObject().fluentPut("time", 2.5));
        pass(20);
        module.pause();

        assertEquals(200, what(events, 2).get(0).get("code"));
        assertEquals(200, what(events, 5).get(0).get("code"));
        assertEquals(200, what(events, 3).get(0).get("code"));
        for (MediaPlayer player : players()) {
            // Seek time is given in seconds, so 2.5 becomes 2500 ms on every player, with 50 ms of
            // slack.
            assertEquals(2500, player.getCurrentPosition(), 50);
            assertFalse(player.isPlaying());
        }
        List<Event> progress = what(events, 4);
        float last = (float) progress.get(progress.size() - 1).get("setaudiotime");
        // Progress is also reported in seconds, so 2500 ms reads as about 2.5.
        assertEquals(2.5f, last, 0.1f);

        module.play();
        // From 2.5, another 1.6 s passes the files' length of 4, so completion (9) fires exactly
        // once.
        pass(1600);
        assertEquals(1, what(events, 9).size());
    }

    @Test
    public void speedAndPitchReachEveryPlayer() throws Exception {
        initWithTracks();
        module.play();

        module.setMusicSpeed(new JSONObject().fluentPut("speed", 1.5));
        module.setMusicPitch(new JSONObject().fluentPut("pitch", 12));

        assertEquals(200, what(events, 6).get(0).get("code"));
        // Pitch arrives in semitones: 12 is one octave, so each player's pitch becomes 2^(12/12) =
        // 2.0. The shadow keeps the params that were set, which is what lets this test read them
        // back.
        assertEquals(12f, (float) what(events, 7).get(0).get("pitch"), 0f);
        for (MediaPlayer player : players()) {
            assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0.001f);
            assertEquals(2.0f, player.getPlaybackParams().getPitch(), 0.001f);
        }
    }

    @Test
    public void setAudioTrackSetsVolumeAndMutePerPlayer() throws Exception {
        initWithTracks();

        module.setAudioTrack(JSONObject.parseObject("{\"trackVos\": [{\"path\": \"a\", \"volume\": 15, \"mute\": false},"
                + " {\"path\": \"b\", \"volume\": 6, \"mute\": false}, {\"path\": \"c\", \"volume\": 9, \"mute\": true}]}"));

        assertEquals(200, what(events, 8).get(0).get("code"));
        // Volume is scaled by 15, so 15/15 = 1.0 and 6/15 = 0.4. A muted track gets 0 whatever its
        // volume of 9.
        assertEquals(1.0f, shadowOf(players().get(0)).getLeftVolume(), 0.001f);
        assertEquals(0.4f, shadowOf(players().get(1)).getRightVolume(), 0.001f);
        assertEquals(0f, shadowOf(players().get(2)).getLeftVolume(), 0.001f);
    }

    @Test
    public void closeReleasesThePlayers() throws Exception {
        initWithTracks();
        // The list is copied before close, since close empties the static list.
        List<MediaPlayer> players = List.copyOf(players());

        module.close();

        assertEquals(200, what(events, 10).get(0).get("code"));
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertTrue(players().isEmpty());
    }
}
