/*
 * Robolectric tests that drive the music detail screen end to end. Each test opens the screen from
 * the intent that MusicServicePlayModule.playDynamicMusic starts. It then clicks the controls and
 * the dialogs they open, and checks the MediaPlayer inside the screen's engine, the screen's
 * labels and the events forwarded to the JS side. The main looper runs posted work only when a
 * test idles or passes time, so each step that posts work is followed by an idle.
 */
package io.dcloud.uniplugin;

import static android.os.Looper.getMainLooper;
import static io.dcloud.uniplugin.PluginTestSupport.pass;
import static io.dcloud.uniplugin.PluginTestSupport.passUntil;
import static io.dcloud.uniplugin.PluginTestSupport.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.PluginTestSupport.Event;
import io.dcloud.uniplugin.utils.ToastUtil;
import io.dcloud.uniplugin.utils.Utils;
import io.dcloud.uniplugin.view.AbDialog;
import io.dcloud.uniplugin.view.CommonTimeHintDialog;
import io.dcloud.uniplugin.view.SeekBarPressure;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicMusicDetailActivityTest {

    /**
     * Holds the generated wav files and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<Event> events;
    private ActivityController<DynamicMusicDetailActivity> controller;
    private DynamicMusicDetailActivity activity;

    @Before
    public void setUp() {
        // Set before any player is built in the test. The two statics below are cleared so that a
        // dialog or toast kept from an earlier test is not reused.
        ShadowDeviceMediaPlayer.useWavDurations();
        Utils.progressDialog = null;
        ToastUtil.toast = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the screen's shutdown callbacks, so one test's playback does not carry into the
            // next.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Opens the screen from playDynamicMusic's intent, as Android does, and waits until the first
     * tick has set it up for the playing media (20 s long).
     */
    private void open() throws Exception {
        // A plain host activity for the module; the detail screen is launched from it for a
        // result.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MusicServicePlayModule module = new MusicServicePlayModule();
        events = PluginTestSupport.attach(module, page);
        module.playDynamicMusic(new JSONObject().fluentPut("url", wav(tmp.getRoot(), "score.wav", 20).getPath())
                .fluentPut("title", "Score").fluentPut("pitch", 0).fluentPut("old_pitch", "C调").fluentPut("new_pitch", "C调"));
        // Robolectric does not start the activity itself, so the test takes the intent and builds
        // the screen from it, extras included.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(DynamicMusicDetailActivity.class, intent).setup();
        activity = controller.get();
        // Waits until the seek bar max, in milliseconds, equals the 20 s file length.
        passUntil(() -> activity.seekBar.getMax() == 20000);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so the field
        // must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MediaPlayer player() throws Exception {
        // The engine's private player, reached by reflection, lets the tests check real playback
        // state rather than only the screen's labels.
        return (MediaPlayer) field(activity.mMediaController, "mediaPlayer");
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the control is wired.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static Dialog clickItem(int recyclerId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(recyclerId);
        // The holder is null unless the row has been laid out, which the idle after opening the
        // dialog has done.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static void touch(View view, int action, float x) {
        // Touches at the view's vertical centre; only x varies.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    private static void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        // One move at the midpoint. On the picture, it must be past the touch slop for the swipe
        // to count as a seek.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_UP, toX);
        // Delivers messages the gesture posted, such as the handler's seek request.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playbackFollowsTheSeekBarTheButtonAndTheVideoGesture() throws Exception {
        open();
        assertEquals("Score", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("00:20", activity.act_audio_player_total_timeId.getText().toString());
        // One second of playback should advance the clock label.
        passUntil(() -> "00:01".equals(activity.act_audio_player_current_play_timeId.getText().toString()));
        assertEquals("00:01", activity.act_audio_player_current_play_timeId.getText().toString());

        // The play button toggles: the first press pauses and shows the play icon, the second
        // resumes and shows the pause icon.
        click(R.id.iv_play);
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.new_widget_play_button_default, shadowOf(activity.iv_play.getBackground()).getCreatedFromResId());
        click(R.id.iv_play);
        assertTrue(player().isPlaying());
        assertEquals(R.mipmap.new_widget_pause_button_default, shadowOf(activity.iv_play.getBackground()).getCreatedFromResId());

        activity.seekBar.setProgress(8000);
        // Setting progress alone does not seek; the listener's stop-tracking call does, as the end
        // of a real drag would.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        shadowOf(getMainLooper()).idle();
        assertEquals(8000, player().getCurrentPosition(), 100);

        // a swipe over half the picture's width skips half the length (handler what 2)
        View picture = activity.findViewById(R.id.surface_container);
        // From 8000 ms, a half-width swipe adds half of 20000: 8000 + 10000 = 18000.
        drag(picture, 0, picture.getWidth() / 2f);
        assertEquals(18000, player().getCurrentPosition(), 100);
        assertEquals("00:18", activity.act_audio_player_current_play_timeId.getText().toString());
    }

    @Test
    public void atTheEndPlaybackStaysAtTheStartOrLoops() throws Exception {
        open();
        // Idles one second past the 20 s end. Without looping, the player is expected to be
        // stopped and back at 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(player().isPlaying());
        assertEquals(0, player().getCurrentPosition());

        // Switches the repeat mode to loop. After restarting, 22 s covers another end, and the
        // player should still be playing.
        click(R.id.lin_xh_dq);
        assertEquals(activity.getString(R.string.p_xh), activity.tv_xh_dq.getText().toString());
        player().start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertTrue(player().isPlaying());
    }

    @Test
    public void aChosenKeyShiftsThePitchAndTellsTheJsSide() throws Exception {
        open();

        click(R.id.lin_tiaoyin);
        // Semitone list position 8 is +2, since the list starts at -6. Choosing closes the dialog.
        assertFalse(clickItem(R.id.recycler_view, 8).isShowing());

        // A shift of n semitones is expected as the pitch ratio 2^(n/12), so +2 gives about
        // 1.1225.
        assertEquals(Math.pow(2, 2 / 12.0), player().getPlaybackParams().getPitch(), 0.001);
        assertEquals("调号 D", activity.tv_tiaoyin.getText().toString());
        // The last forwarded event should carry the broadcast's new key, old key and shift.
        Event event = events.get(events.size() - 1);
        assertEquals("ZbzMusicEvent", event.name());
        assertEquals("D调", event.get("new_pitch"));
        assertEquals("C调", event.get("old_pitch"));
        assertEquals(2, event.get("pitch"));

        // a key above the tritone is reached downwards: A is 3 semitones below C
        click(R.id.lin_tiaoyin);
        // From C, key position 9 gives (9 - 0 + 12) % 12 = 9, which is above 6, so the shift is -3
        // and the ratio about 0.8409.
        clickItem(R.id.recycler_view_key, 9);
        assertEquals(Math.pow(2, -3 / 12.0), player().getPlaybackParams().getPitch(), 0.001);
        assertEquals("调号 A", activity.tv_tiaoyin.getText().toString());
        assertEquals(-3, events.get(events.size() - 1).get("pitch"));
    }

    @Test
    public void aChosenSpeedIsAppliedAndLabelled() throws Exception {
        open();

        click(R.id.lin_sudu);
        // Speed list position 4 is 1.5.
        clickItem(R.id.recycler_view, 4);
        assertEquals(1.5f, player().getPlaybackParams().getSpeed(), 0.001f);
        assertEquals("音速×1.5", activity.tv_ys.getText().toString());

        click(R.id.lin_sudu);
        // Position 2 is 1.0, which is labelled with the normal-speed text instead of a multiplier.
        clickItem(R.id.recycler_view, 2);
        assertEquals(activity.getString(R.string.yinsu_zc), activity.tv_ys.getText().toString());
    }

    @Test
    public void movingAnEqualizerBarSetsThatBandAndResetFlattens() throws Exception {
        open();
        // The screen's private Equalizer, read to check band levels directly.
        Equalizer equalizer = (Equalizer) field(activity, "mEqualizer");

        click(R.id.lin_jhq);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView bands = dialog.findViewById(R.id.recycler_view);
        SeekBar band1 = bands.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seek_bar);
        // Progress 25 is expected to give 1000 millibels, and 15 is flat, as the reset below
        // shows.
        band1.setProgress(25);
        assertEquals(1000, equalizer.getBandLevel((short) 1));
        // a recycled row bound to band 1 leaves band 0 as it was
        ((RecyclerView.Adapter) bands.getAdapter()).onBindViewHolder(bands.findViewHolderForAdapterPosition(0), 1);
        assertEquals(0, equalizer.getBandLevel((short) 0));

        dialog.findViewById(R.id.tv_reduction).performClick();
        // Gives the reset's posted work time to run before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(15, ((SeekBar) bands.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seek_bar)).getProgress());
        assertEquals(0, equalizer.getBandLevel((short) 1));
    }

    private AbDialog openAbDialog() throws Exception {
        click(R.id.lin_ab);
        AbDialog dialog = (AbDialog) ShadowDialog.getLatestDialog();
        // Prepares the dialog's preview video through the helper, then idles 300 ms for the work
        // that follows.
        PluginTestSupport.prepareVideo(dialog.videoView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return dialog;
    }

    @Test
    public void theAbRangeFromTheThumbsLoopsPlayback() throws Exception {
        open();
        AbDialog dialog = openAbDialog();
        SeekBarPressure bar = dialog.findViewById(R.id.seek);
        // Takes the bar's height as the thumb diameter, so start is the x of 0% and width is the
        // track length.
        float start = bar.getHeight() / 2f, width = bar.getWidth() - bar.getHeight();
        // Each drag grabs whichever thumb is nearer its starting x.
        drag(bar, start + width / 4, start + width / 10);
        drag(bar, start + width / 2, start + width * 3 / 4);
        dialog.findViewById(R.id.tv_sure).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(player().isPlaying());
        // Confirming should jump playback to the range start. A seek past the end plus 1.1 s of
        // play should bring it back near there.
        assertEquals(2000, player().getCurrentPosition(), 100);
        player().seekTo(15500);
        shadowOf(getMainLooper()).idle();
        pass(1100);
        assertEquals(2000, player().getCurrentPosition(), 1100);

        AbDialog again = openAbDialog();
        // Reset removes the range, so a later seek plays on past 15500.
        again.findViewById(R.id.tv_reduction).performClick();
        player().seekTo(15500);
        shadowOf(getMainLooper()).idle();
        pass(1100);
        assertTrue(player().getCurrentPosition() > 15500);
    }

    @Test
    public void theAbDialogRefusesEqualEndsAndBadTypedTimes() throws Exception {
        open();
        AbDialog dialog = openAbDialog();
        // With the ends untouched, the range is refused as equal with a toast, and the dialog
        // stays open.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(activity.getString(R.string.start_not_end), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.lin_start).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Empty fields, and minutes without seconds, each get their own toast and keep the input
        // open.
        typeTime(input, "", "");
        assertEquals(activity.getString(R.string.input_start_time), ShadowToast.getTextOfLatestToast());
        typeTime(input, "1", "");
        assertEquals(activity.getString(R.string.input_dy_time), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());

        // 0 minutes 5 seconds is accepted, closes the input and shows as 00:05.
        assertFalse(typeTime(input, "0", "5").isShowing());
        assertEquals("00:05", ((TextView) dialog.findViewById(R.id.tv_start_time)).getText().toString());
    }

    /**
     * Types minutes and seconds in the time dialog and presses sure.
     */
    private static Dialog typeTime(Dialog input, String minutes, String seconds) {
        ((EditText) input.findViewById(R.id.input_edit1)).setText(minutes);
        ((EditText) input.findViewById(R.id.input_edit2)).setText(seconds);
        // Sure validates both fields; the input is returned so callers can check whether it
        // closed.
        input.findViewById(R.id.sure).performClick();
        return input;
    }

    @Test
    public void typedAbTimesWorkBeforeThePreviewIsPrepared() throws Exception {
        open();
        click(R.id.lin_ab);
        AbDialog dialog = (AbDialog) ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.lin_start).performClick();
        // Times typed before the preview is prepared are still accepted, and confirming seeks to
        // the 5 s start.
        assertFalse(typeTime(ShadowDialog.getLatestDialog(), "0", "5").isShowing());
        dialog.findViewById(R.id.lin_end).performClick();
        assertFalse(typeTime(ShadowDialog.getLatestDialog(), "0", "10").isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(5000, player().getCurrentPosition(), 100);
    }

    @Test
    public void aTypedTimePastALongTotalIsRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // 1 minute 30 is 90 s, past 01:05, which is 65 s. The callback fails the test if it ever
        // fires.
        CommonTimeHintDialog dialog = new CommonTimeHintDialog(page, R.style.dialog, 1, "01:05", "00:00");
        dialog.setOwnerActivity(page);
        dialog.setOnCheckedChanged((position, stime, times) -> fail("taken: " + stime));
        dialog.show();

        typeTime(dialog, "1", "30");

        assertEquals(page.getString(R.string.input_dy_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theTrackButtonShowsForMoreThanTwoTracksAndCyclesThem() throws Exception {
        // Set before open, so the player built there reports four tracks.
        ShadowDeviceMediaPlayer.trackCount = 4;
        open();
        assertEquals(View.VISIBLE, activity.lz_yc.getVisibility());
        ShadowDeviceMediaPlayer shadow = (ShadowDeviceMediaPlayer) org.robolectric.shadow.api.Shadow.extract(player());

        // Each press is expected to pick the next audio track, 2, 3 and then 1, with its label.
        String[] labels = {"示范", "唱谱", "伴奏"};
        int[] tracks = {2, 3, 1};
        for (int i = 0; i < 3; i++) {
            click(R.id.lin_yc_layout);
            assertEquals(labels[i], activity.tv_yc.getText().toString());
            assertEquals(tracks[i], shadow.selectedTrack);
        }
    }

    @Test
    public void fullscreenTapOnTheVideoAndRotationSwitchTheLayout() throws Exception {
        open();

        // A tap on the picture, too short to seek, toggles the side panel.
        click(R.id.surface_container);
        assertEquals(View.GONE, activity.right_lin.getVisibility());
        click(R.id.surface_container);
        assertEquals(View.VISIBLE, activity.right_lin.getVisibility());

        // The button switches to landscape and hides the wrapper; pressing it again returns to
        // sensor rotation.
        click(R.id.exo_player_enter_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.wrapper.getVisibility());
        click(R.id.exo_player_enter_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.wrapper.getVisibility());

        // a rotation of the device itself, after the 2 s of the button's own switch
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning the device to landscape is expected to hide the wrapper and the control bar as
        // well.
        controller.configurationChange(landscape);
        assertEquals(View.GONE, activity.wrapper.getVisibility());
        assertEquals(View.GONE, activity.lin_control.getVisibility());
    }

    @Test
    public void castBackAndLeavingTheScreen() throws Exception {
        open();

        click(R.id.lin_tp);
        // Cast opens the system cast settings.
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Going to the background pauses playback, and coming back resumes it.
        controller.pause().stop();
        assertFalse(player().isPlaying());
        controller.restart().start().resume();
        assertTrue(player().isPlaying());

        // Back finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackButtonClosesTheScreen() throws Exception {
        open();

        // The on-screen back control finishes the screen too.
        click(R.id.lin_back);

        assertTrue(activity.isFinishing());
    }
}
