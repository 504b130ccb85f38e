/*
 * Plays the video at the Intent's url in a JzvdStd_Cm view and wraps it in its own controls for
 * practice: pitch shift, speed, equalizer presets, audio-track switching and A-B looping. onCreate
 * reads the extras. init then resets the state flags and, after an optional 2-second splash,
 * starts playback and chooses a portrait or landscape layout from the file's metadata. A
 * one-second Timer drives the seek bar and the A-B check, and runs one-time setup once a duration
 * is known. Layout depends on the shared flags isShu, isShuVideo, isOnclick and shoudongQiehuan,
 * and every playback call goes through mMediaController.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.dcloud.uniplugin.base.XActivity;
import io.dcloud.uniplugin.entity.SongEqualizer;
import io.dcloud.uniplugin.utils.AnimationUtil;
import io.dcloud.uniplugin.utils.AnimationUtils;
import io.dcloud.uniplugin.utils.MyUtil;
import io.dcloud.uniplugin.utils.ToastUtil;
import io.dcloud.uniplugin.utils.Utils;
import io.dcloud.uniplugin.utils.jzvd.JZMediaInterface_Cm;
import io.dcloud.uniplugin.utils.jzvd.JZMediaSystem_Cm;
import io.dcloud.uniplugin.utils.jzvd.JzvdStd_Cm;
import io.dcloud.uniplugin.utils.jzvd.Jzvd_Cm;
import io.dcloud.uniplugin.view.AbDialog;
import io.dcloud.uniplugin.view.EqualizerSetDialog;
import io.dcloud.uniplugin.view.SpeedDialog;
import io.dcloud.uniplugin.view.TiaoyinDialog;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicMusicDetailActivity extends XActivity {
    public static final String TAG = "DynamicMusicOnlineDetailActivity";

    /**
     * Both come from the Intent. url goes to the player and to MediaMetadataRetriever. title fills
     * two text views and is checked for 竖屏 when the metadata cannot be read.
     */
    String title = "";
    String url = "";

    JzvdStd_Cm videoView;
    JZMediaInterface_Cm mMediaController;
    TextView tvName, tv_title,
            act_audio_player_current_play_timeId,
            act_audio_player_total_timeId;             //歌曲播放时间

    SeekBar seekBar;                    //进度条

    ImageButton iv_play;
    ImageView exo_player_enter_fullscreen;
    LinearLayout right_lin, lin_top, lin_control, lz_yc;
    RelativeLayout lin_video;

    TextView tv_ys, tv_xh_dq, tv_yc, tv_bg_diao, tv_bg_scz, tv_classify;

    ScrollView wrapper;
    RelativeLayout rel_my_view_bg;
    TextView tv_bg_title;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * old_pitch is the key name that getTuneValue turns into the pitch label; old_pitch,
     * old_pitch_1 and new_pitch are all handed to TiaoyinDialog.
     */
    public String old_pitch, new_pitch;

    /**
     * 定义一个变调值
     */
    public int pitchSemi = 0;
    /**
     * Keeps the semitone value from the Intent. onCreate copies it before initParameter and
     * initPlayCs set pitchSemi back to 0, so this field is where the requested pitch survives.
     */
    public int pitchSem_1 = 0;

    /**
     * 是否是竖屏视频
     */
    private boolean isShuVideo = false;
    /**
     * Filled from the file's metadata; a height greater than the width marks the video as portrait
     * (isShuVideo).
     */
    int videoHeight = 0, videoWidth = 0;
    public TextView tv_tiaoyin;

    /**
     * 播放器消息处理：移动播放时间跳转、播放完成
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj must be a boxed Long in milliseconds, or the cast throws. The seek bar
                // is moved at once instead of waiting for the next timer tick.
                case 2:
                    long playMsec = (long) msg.obj;
                    setVideoSeekTo(playMsec);
                    setCurrentProgress(playMsec);
                    break;

                // isPlay is cleared before stop(), which leaves playback at 0 or restarts it after
                // a second, depending on isXhDq.
                case 1:
                    isPlay = false;
                    stop();
                    break;
            }
        }
    };

    protected AudioManager mAudioManager;

    /**
     * Bound to the player's audio session. It is rebuilt by setVisualizerAndEqvalizer and released
     * in releasePlayback.
     */
    private Equalizer mEqualizer;

    /**
     * playIndex counts timer ticks since the last seek, and setVideoSeekTo resets it. isPlayIndex
     * lets the timer's one-time setup run only on the first tick that sees a duration.
     */
    private int playIndex = 0;
    private boolean isPlayIndex = true;

    /**
     * 播放倍速
     */
    public float ysIndex = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_music_detail_layout);

        // launch puts only url and title, so on that path pitch is 0 and both pitch strings are
        // null.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        pitchSemi = getIntent().getIntExtra("pitch", 0);
        old_pitch = getIntent().getStringExtra("old_pitch");
        new_pitch = getIntent().getStringExtra("new_pitch");
        // The Intent pitch must be copied here, before init calls initParameter, which zeroes
        // pitchSemi.
        pitchSem_1 = pitchSemi;
        old_pitch_1 = old_pitch;

        // Views must be bound first, because init writes the title and reads rel_my_view_bg.
        initView();
        initData();

    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        act_audio_player_current_play_timeId = findViewById(R.id.act_audio_player_current_play_timeId);
        act_audio_player_total_timeId = findViewById(R.id.act_audio_player_total_timeId);
        seekBar = findViewById(R.id.seekBar);
        videoView = findViewById(R.id.sv_main_surface);
        iv_play = findViewById(R.id.iv_play);

        exo_player_enter_fullscreen = findViewById(R.id.exo_player_enter_fullscreen);
        right_lin = findViewById(R.id.right_lin);
        lin_top = findViewById(R.id.lin_top);
        lin_control = findViewById(R.id.lin_control);
        lin_video = findViewById(R.id.lin_video);
        tv_tiaoyin = findViewById(R.id.tv_tiaoyin);
        tv_ys = findViewById(R.id.tv_ys);
        tv_xh_dq = findViewById(R.id.tv_xh_dq);
        lz_yc = findViewById(R.id.lz_yc);
        tv_yc = findViewById(R.id.tv_yc);
        rel_my_view_bg = findViewById(R.id.rel_my_view_bg);
        tv_bg_title = findViewById(R.id.tv_bg_title);
        tv_bg_diao = findViewById(R.id.tv_bg_diao);
        tv_bg_scz = findViewById(R.id.tv_bg_scz);
        tv_classify = findViewById(R.id.tv_classify);
        wrapper = findViewById(R.id.wrapper);

        // Every clickable view shares one listener, and clickEvent dispatches on the view id.
        iv_play.setOnClickListener(onClickListener);

        findViewById(R.id.lin_back).setOnClickListener(onClickListener);
        exo_player_enter_fullscreen.setOnClickListener(onClickListener);

        findViewById(R.id.lin_tiaoyin).setOnClickListener(onClickListener);
        findViewById(R.id.lin_sudu).setOnClickListener(onClickListener);

        findViewById(R.id.surface_container).setOnClickListener(onClickListener);
        //投屏
        findViewById(R.id.lin_tp).setOnClickListener(onClickListener);
        //播放功能切换
        findViewById(R.id.lin_xh_dq).setOnClickListener(onClickListener);
        //均衡器
        findViewById(R.id.lin_jhq).setOnClickListener(onClickListener);
        //原唱切换
        findViewById(R.id.lin_yc_layout).setOnClickListener(onClickListener);
        //A-B循环
        findViewById(R.id.lin_ab).setOnClickListener(onClickListener);
    }

    public void initData() {
        try {
            // Any exception from init is printed and swallowed, which leaves the screen open
            // without playback.
            mAudioManager = (AudioManager) getApplicationContext().getSystemService(
                    Context.AUDIO_SERVICE);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initParameter();
        tvName.setText(title);
        tv_title.setText(title);
        // initParameter has just set isShu to true (portrait). If the activity starts in
        // landscape, xuanqiehuan flips the layout to match.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            xuanqiehuan();
        }

        // Any earlier loading dialog is dismissed before this one is shown. The timer task
        // dismisses it once the player reports a duration above 1 ms.
        Utils.dismissLoadDialog();

        Utils.showLoadDialog(context, getString(R.string.jmz));

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The thread sleeps only while the splash background is visible, so the splash
                    // stays for 2 s and then fades over 1 s on the UI thread.
                    if (rel_my_view_bg.getVisibility() == View.VISIBLE) {
                        sleep(2000);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (rel_my_view_bg.getVisibility() == View.VISIBLE) {
                                    AnimationUtils.showAndHiddenAnimation(rel_my_view_bg, AnimationUtils.AnimationState.STATE_HIDDEN, 1000);
                                }
                                // Playback starts before the metadata is read, so a failure in the
                                // read below does not stop the video that has already started.
                                playVideo();
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(url);
                                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                mmr.release();
                                // For example, a 1080 high by 1920 wide file takes the landscape
                                // branch, while 1920 high by 1080 wide is treated as portrait.
                                if (height != null && width != null) {
                                    videoHeight = Integer.parseInt(height);
                                    videoWidth = Integer.parseInt(width);

                                    if (videoHeight > videoWidth) {
                                        isShuVideo = true;
                                        // For a portrait video, qiehuan switches to the
                                        // full-screen layout but only hides the wrapper, and the
                                        // orientation is then locked to sensor portrait.
                                        qiehuan();
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    } else {
                                        // A landscape video swaps a sensor-portrait lock for
                                        // sensor landscape; any other requested orientation is
                                        // left as it is.
                                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                        }

                                        heng_shu_video();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                                // Only exceptions whose message contains this text fall back to
                                // the title check. Any other failure shows a toast and the screen
                                // stays open.
                                if (e.getMessage() != null && e.getMessage().contains("IllegalArgumentException")) {
                                    if (title.contains("竖屏")) {
                                        isShuVideo = true;
                                        qiehuan();
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    } else {
                                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                        }
                                        heng_shu_video();
                                    }
                                } else {
                                    ToastUtil.showMessage(context, "当前动态谱解析异常，请重新打开，或者重新下载");
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only out-of-space failures are handled here, with a toast and finish();
                    // other exceptions from the thread are dropped.
                    if (e.getMessage().contains("No space left on device")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessageView(getApplicationContext(), "当前机器内存不足，请及时清理不常用的动态谱、乐谱、伴奏后，在使用");
                                finish();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void initParameter() {
        // Puts every flag back to its start state: portrait layout, normal speed, playing, no A-B
        // range, first audio track and the first-tick setup still pending.
        pitchSemi = 0;
        ysIndex = 1.0f;

        isShuVideo = false;
        isOnclick = true;
        isShu = true;

        isPlay = true;
        isGD = false;
        isJz = true;

        isXhDq = true;
        isYc = 1;

        isShuVideoOne = true;
        playIndex = 0;
        isPlayIndex = true;

        shoudongQiehuan = false;

        playMsec = 0;
        progressLow = 0;
        progressHigh = 0;
    }

    private void initPlayCs() {
        pitchSemi = 0;
        // getTuneValue switches on old_pitch and would throw on null, so this empty check must
        // come first.
        if (TextUtils.isEmpty(old_pitch)) {
            tv_tiaoyin.setText(getString(R.string.tiaoy));
        } else {
            tv_tiaoyin.setText(getString(R.string.tiaoy) + " " + getTuneValue());
        }
        // 0 semitones gives a pitch ratio of 1.0 at the current ysIndex speed.
        setPitch(pitchSemi);
    }

    /**
     * 获取Equalizer单例
     *
     * @return
     */
    private Equalizer getEqualizerInstance() {

        // Created lazily on the player's audio session, with priority 0. mMediaController must
        // already be set by playVideo, or this throws.
        if (mEqualizer == null) {
            int priority = 0;// 优先级，设置为默认0
            //获取Equalizer对象；设置和返回均衡控制器的音效参数
            int sessionId = mMediaController.getAudioSessionId();
            mEqualizer = new Equalizer(priority, sessionId);
        }

        return mEqualizer;
    }

    /**
     * 初始化均衡器
     */
    public void setVisualizerAndEqvalizer() {
        try {
            // The old instance is released first, so the new Equalizer is attached to the current
            // audio session rather than an older one.
            if (mEqualizer != null) {
                mEqualizer.release();
                mEqualizer = null;
            }

            //设置Equalizer的标识是否使能
            getEqualizerInstance().setEnabled(true);

            //获取设置均衡控制器的频率
            mEqualizer.getNumberOfBands();
            //获取Equalizer控制的频谱范围
            mEqualizer.getBandLevelRange();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOnclick = true;
    TiaoyinDialog dialog = null;
    SpeedDialog speedDialog = null;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickEvent(v);
        }
    };

    boolean shoudongQiehuan = false;

    /**
     * isOnclick decides the direction of the next tap. In landscape, true shows the top and
     * control bars; in portrait, true hides the side panel.
     */
    public void onClickVideo() {
        if (!isShu) {
            if (isOnclick) {
                isOnclick = false;
                showTopLin();
            } else {
                isOnclick = true;
                goneTopLin();
            }
        } else {
            if (isOnclick) {
                isOnclick = false;
                right_lin.setVisibility(View.GONE);
            } else {
                isOnclick = true;
                right_lin.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean isShuVideoOne = true;
    long playMsec = 0;

    /**
     * 播放视频
     */
    private void playVideo() {
        // Nothing is set up without a view and a url, and mMediaController then stays null.
        if (videoView == null || url == null) {
            return;
        }
        //准备播放路径
        videoView.setUp(url, "", 0, JZMediaSystem_Cm.class);
        videoView.startVideo();
        Jzvd_Cm.setVideoImageDisplayType(Jzvd_Cm.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);
        videoView.setHandler(mHandler);


        //准备就要播放
        mMediaController = videoView.mediaInterface;

        // Any previous timer is cancelled, so repeated calls leave a single one-second poller.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = getTask();
        timer.schedule(timerTask, 0, 1000); // 立即启动任务，每一秒获取一次videoview的播放进度
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
    }

    //定时器任务
    private TimerTask getTask() {

        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks do nothing while paused, so the progress display and the A-B check
                        // stop until playback resumes.
                        if (mMediaController != null && mMediaController.isPlaying()) {
                            int currentPosition = (int) mMediaController.getCurrentPosition();
                            setCurrentProgress(currentPosition);

                            playIndex++;
                            // More than three ticks after the last seek, a position that formats
                            // as "00:00" triggers a seek to 0. That seek resets playIndex, so the
                            // check waits four more ticks.
                            if (playIndex > 3) {
                                String s = MyUtil.getTimeStr(currentPosition);
                                if (s.equals("00:00")) {
                                    setVideoSeekTo(0);
                                }
                            }

                            if (isPlayIndex) {
                                // The first tick with a duration above 1 ms runs this once: it
                                // sets the seek bar's max, resets the pitch, sets full volume,
                                // builds the equalizer and counts the audio tracks.
                                if (mMediaController.getDuration() > 1) {
                                    Utils.dismissLoadDialog();
                                    isPlayIndex = false;
                                    setTotalDuration(mMediaController.getDuration());
                                    initPlayCs();
                                    mMediaController.setVolume(1f, 1f);
                                    setVisualizerAndEqvalizer();
                                    trackInfos = mMediaController.getTrackInfos();
                                    // The track switch is shown only for more than two tracks;
                                    // clickEvent cycles through the choices for counts of 3 and 4.
                                    if (trackInfos > 2) {
                                        lz_yc.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
    }


    /**
     * 获取新设置当前播放下标
     *
     * @param msec
     */
    private void setVideoSeekTo(long msec) {
        try {
            //重新开始启动定时器
            startDismissControlViewTimer();
            // Seeking also restarts the auto-hide timer and resets the tick counter. Failures,
            // such as a null controller before playback starts, are printed and ignored.
            playIndex = 0;
            mMediaController.seekTo(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置总时长
     *
     * @param duration
     */
    private void setTotalDuration(long duration) {
        if (seekBar != null) {
            // The max is the duration in milliseconds, so progress, seek targets and the A-B
            // points all share that unit.
            seekBar.setMax((int) duration);
        }
        if (act_audio_player_total_timeId != null) {
            act_audio_player_total_timeId.setText(MyUtil.getTimeStr((int) duration));
        }
    }

    /**
     * 设置进度条
     *
     * @param currentTime
     */
    private void setCurrentProgress(long currentTime) {
        if (seekBar != null) {
            seekBar.setProgress((int) currentTime);
        }

        if (act_audio_player_current_play_timeId != null) {
            act_audio_player_current_play_timeId.setText(MyUtil.getTimeStr((int) currentTime));
        }

        // Every progress update, whether from the timer, the handler or the seek bar, also runs
        // the A-B loop check.
        refreshTime(currentTime);
    }

    /**
     * 播放
     */
    public void play() {
        try {
            // Without a view, a toast is shown and the activity finishes. Other failures, such as
            // a null controller, are swallowed without a trace.
            if (videoView == null) {
                ToastUtil.showMessage(context, "当前动态谱播放异常，请重新打开，或者重新下载");
                finish();
                return;
            }

            mMediaController.start();
            iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));

            // In landscape, starting playback hides the bars and resets isOnclick, so the next tap
            // shows them again.
            if (!isShu) {
                isOnclick = true;
                goneTopLin();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 重播
     */
    public void replay() {
        setVideoSeekTo(0);
    }

    /**
     * 暂停
     */
    public void pause() {
        // isPlay is not changed here; callers set it to record whether playback should resume.
        if (mMediaController != null) {
            mMediaController.pause();
        }
        iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_play_button_default));
    }

    /**
     * 停止
     */
    public void stop() {
        if (mMediaController != null) {
            mMediaController.pause();
        }
        iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_play_button_default));
        setVideoSeekTo(0);
        // When isXhDq is false, playback restarts from the beginning after one second. When it is
        // true, it stays paused at 0.
        if (!isXhDq) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        isPlay = true;
                        mMediaController.start();
                        iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 设置音速
     */
    public void musicYs() {
        setSpeed(ysIndex);
        // Normal speed shows its own label; otherwise the value is appended, so 1.5 shows the
        // speed label followed by 1.5.
        if (ysIndex == 1.0f) {
            tv_ys.setText(getString(R.string.yinsu_zc));
        } else {
            tv_ys.setText(getString(R.string.yinsu) + ysIndex);
        }

    }


    // 点击事件
    public void clickEvent(View v) {
        int id = v.getId();
        if (id == R.id.lin_yc_layout) {
            // With four tracks, isYc cycles 1→2→3→1; with three, it toggles between 1 and 2. Each
            // label follows the chosen index.
            if (trackInfos == 4) {
                if (isYc == 1) {
                    isYc = 2;
                    tv_yc.setText("示范");
                } else if (isYc == 2) {
                    isYc = 3;
                    tv_yc.setText("唱谱");
                } else {
                    isYc = 1;
                    tv_yc.setText("伴奏");
                }
            } else if (trackInfos == 3) {
                if (isYc == 1) {
                    isYc = 2;
                    tv_yc.setText("示范");
                } else {
                    isYc = 1;
                    tv_yc.setText("伴奏");
                }
            }

            // This is also reached when there are two or fewer tracks; isYc is then still 1, so
            // the same track is selected again.
            mMediaController.selectTrack(isYc);
        } else if (id == R.id.lin_ab) {
            // Playback is paused before the dialog opens, and the dialog gets the current A and B
            // points and the total duration.
            isPlay = false;
            pause();
            AbDialog dialog1 = new AbDialog(this, R.style.dialog, url, progressLow, progressHigh, mMediaController.getDuration());
            dialog1.setOwnerActivity(this);
            dialog1.show();
        } else if (id == R.id.lin_jhq) {
            EqualizerSetDialog dl = new EqualizerSetDialog(this, R.style.dialog);
            dl.setOwnerActivity(this);
            dl.show();
        } else if (id == R.id.lin_xh_dq) {
            if (isXhDq) {
                isXhDq = false;
                tv_xh_dq.setText(getString(R.string.p_xh));
            } else {
                isXhDq = true;
                tv_xh_dq.setText(getString(R.string.p_dq));
            }
        } else if (id == R.id.lin_tp) {
            // Opens the system cast settings screen through Settings.ACTION_CAST_SETTINGS.
            Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
            startActivity(intent);
        } else if (id == R.id.lin_back) {
            finish();
        } else if (id == R.id.surface_container) {
            onClickVideo();
        } else if (id == R.id.iv_play) {
            // Pausing also cancels the auto-hide, so the bars stay while paused; resuming
            // schedules it again.
            if (isPlay) {
                isPlay = false;
                pause();
                cancelDismissControlViewTimer();
            } else {
                isPlay = true;
                play();
                startDismissControlViewTimer();
            }
        } else if (id == R.id.lin_tiaoyin) {
            // The dialog gets both the current pitch values and the values from the Intent
            // (old_pitch_1, pitchSem_1).
            dialog = new TiaoyinDialog(this, R.style.dialog, old_pitch, old_pitch_1, new_pitch, pitchSemi, pitchSem_1);
            dialog.setOwnerActivity(this);
            dialog.show();
        } else if (id == R.id.lin_sudu) {
            speedDialog = new SpeedDialog(this, R.style.dialog);
            // The dialog opens preset to the speed now in use.
            speedDialog.setSpeed(ysIndex);
            speedDialog.setOwnerActivity(this);
            speedDialog.show();
        } else if (id == R.id.exo_player_enter_fullscreen) {
            // Only landscape videos can toggle full screen by hand; a portrait video shows a toast
            // instead.
            if (!isShuVideo) {
                qiehuan();
            } else {
                ToastUtil.showMessage(this, getString(R.string.hsp_qh_no));
            }
        }
    }

    /**
     * isShu true means the portrait layout is shown. isXhDq selects what stop() does. isYc is the
     * track index (1 to 3) passed to selectTrack.
     */
    private boolean isShu = true;
    public boolean isPlay = true;
    private boolean isGD = false;
    private boolean isJz = true;
    private boolean isXhDq = true;
    private int isYc = 1;

    private void gd_gone(boolean isGD, int i, int i1) {
        this.isGD = isGD;
    }

    /**
     * 手动点击切换屏幕是竖屏还是横屏
     */
    private void qiehuan() {
        // For the next 2 s, onConfigurationChanged skips its own layout flip, because this method
        // has already switched the layout.
        shoudongQiehuan = true;
        // Portrait to landscape: the bars are hidden and landscape is requested. The else branch
        // shows the bars and hands orientation back to the sensor.
        if (isShu) {
            isOnclick = true;
            isShu = false;
            goneTopLin();
            changeToLandscape();
            exo_player_enter_fullscreen.setImageResource(R.mipmap.ic_fullscreen_exit_white_36dp);
        } else {
            isOnclick = true;
            isShu = true;
            showTopLin();
            changeToPortrait();
            exo_player_enter_fullscreen.setImageResource(R.mipmap.ic_fullscreen_white_36dp);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shoudongQiehuan = false;
            }
        }, 2000);
    }

    /**
     * 屏幕旋转后切换横竖屏布局
     */
    private void xuanqiehuan() {

        // Reacts to a rotation that has already happened. It flips only the layout flags, the
        // wrapper and the icon, and requests no orientation.
        if (isShu) {

            isShu = false;
            goneTopLin();
            wrapper.setVisibility(View.GONE);
            exo_player_enter_fullscreen.setImageResource(R.mipmap.ic_fullscreen_exit_white_36dp);

        } else {
            isOnclick = true;
            isShu = true;
            showTopLin();
            wrapper.setVisibility(View.VISIBLE);
            exo_player_enter_fullscreen.setImageResource(R.mipmap.ic_fullscreen_white_36dp);

        }
    }

    /**
     * 再此匹配屏幕方向
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Example: tapping full screen on a landscape video runs qiehuan, which already sets isShu
        // to false; the rotation that follows within 2 s is skipped here, since xuanqiehuan would
        // otherwise flip isShu back. Portrait videos always re-sync.
        if(!shoudongQiehuan || isShuVideo){
            xuanqiehuan();
        }
    }


    /**
     * 隐藏顶部这一栏
     */
    private void goneTopLin() {
        // The video bounds are recomputed for the current isShu before the bars are hidden.
        heng_shu_video();
        right_lin.setVisibility(View.GONE);
        // The slide-down animation is skipped only on the first call for a portrait video; every
        // later call animates.
        if(!isShuVideoOne || !isShuVideo){
            lin_control.setAnimation(AnimationUtil.moveToViewBottom());
        }
        isShuVideoOne = false;
        lin_control.setVisibility(View.GONE);
        lin_top.setAnimation(AnimationUtil.topEnd());
        lin_top.setVisibility(View.GONE);
    }

    /**
     * 显示顶部这一栏
     */
    private void showTopLin() {
        heng_shu_video();

        lin_top.setVisibility(View.VISIBLE);
        lin_top.setAnimation(AnimationUtil.topStart());

        lin_control.setVisibility(View.VISIBLE);
        lin_control.setAnimation(AnimationUtil.moveToViewLocation());

        right_lin.setVisibility(View.VISIBLE);
        startDismissControlViewTimer();
    }

    /**
     * 调整视频显示
     */
    public void heng_shu_video() {
        // In portrait with a landscape video, the video sits between the bars. With a 120 px top
        // bar and a 200 px control bar, the margins are 120 above and 200 below. Before the first
        // layout pass, both heights are 0.
        if (isShu && !isShuVideo) {
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp1.setMargins(0, 0, 0, 0);
            lp1.setMargins(0, lin_top.getHeight(), 0, lin_control.getHeight());
            lin_video.setLayoutParams(lp1);
            right_lin.setVisibility(View.VISIBLE);
            // An alpha of 0 makes the top bar's background fully clear over the video; the
            // full-screen branch sets it to 150 of 255.
            lin_top.getBackground().setAlpha(0);
            videoView.onVideoSizeChanged(lp1.width,lp1.height);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            lin_video.setLayoutParams(lp);
            videoView.onVideoSizeChanged(lp.width,lp.height);

            if (!isShuVideo) {
                lin_top.getBackground().setAlpha(150);
            }
        }
    }

    /**
     * 运行本Activity
     *
     * @param context
     * @param url
     * @param title
     */
    public static void launch(Context context, String url, String title) {
        // Only url and title are passed, so the pitch extras fall back to their defaults in
        // onCreate.
        Intent intent = new Intent(context, DynamicMusicDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * 切换到竖屏
     */
    private void changeToPortrait() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        Window window = getWindow();
        window.setAttributes(attrs);
        // Clearing FLAG_LAYOUT_NO_LIMITS lets the layout respect the system bars again after
        // landscape set it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        wrapper.setVisibility(View.VISIBLE);
        // The SENSOR request that follows replaces this one, so orientation ends up following the
        // device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SET_SENSOR();
    }

    /**
     * 自适应的方向
     */
    public void SET_SENSOR() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * 切换到横屏
     */
    private void changeToLandscape() {
        // A portrait video only hides the wrapper here; its orientation is handled by the caller.
        if (isShuVideo) {
            wrapper.setVisibility(View.GONE);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            Window window = getWindow();
            window.setAttributes(attrs);
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations in
            // landscape.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            wrapper.setVisibility(View.GONE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releasePlayback();
            if (videoView != null) {
                JzvdStd_Cm.releaseAllVideos();
                videoView = null;
            }
            isPlay = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayback() {

        // The file is deleted only if a value was set.
        if (mp4PlayFile != null) {
            mp4PlayFile.delete();
        }

        // The timer is cancelled before the controller is released. A tick already posted to the
        // UI thread still checks mMediaController for null, and that reference is cleared right
        // after release.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mMediaController != null) {
            mMediaController.release();
            mMediaController = null;
        }

        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes only if playback was running when the activity left the foreground.
        if (isPlay) {
            playhf();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            pausefu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void pausefu() {
        try {
            // Saves the position for playhf. If the controller is missing, the exception is
            // ignored and playMsec keeps its old value.
            playMsec = mMediaController.getCurrentPosition();
            mMediaController.pause();
        } catch (Exception e) {

        }
    }

    private void playhf() {
        try {
            // Seeks back to the saved position before starting, then clears it so a later restart
            // does not reuse it.
            setVideoSeekTo(playMsec);
            mMediaController.start();
            playMsec = 0;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once; onDestroy then releases the player.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取当前设备的宽度（px）
     *
     * @return 当前设备屏幕的宽度（px）
     */
    public int getWidth() {
        // Returns the default display's current width in pixels, which changes with orientation.
        WindowManager wm = this.getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    // 均衡器预设：五个频段的增益值，以逗号分隔
    public void setSound(int preset) {
        // Each preset is five band gains in dB. A preset outside 0 to 8 leaves the string empty;
        // split gives a single element, so setEqualizerList returns without changing anything.
        String str = "";
        switch (preset) {
            case 0:
                str = "0,0,0,0,0";//标准
                break;
            case 1:
                str = "10,6,0,2,6";//嘻哈
                break;
            case 2:
                str = "10,6,-2,6,10";//摇滚
                break;
            case 3:
                str = "12,0,4,8,2";//舞曲
                break;
            case 4:
                str = "-2,4,10,2,-4";//流行
                break;
            case 5:
                str = "12,4,-6,2,14";//拉丁
                break;
            case 6:
                str = "8,2,15,6,0";//金属
                break;
            case 7:
                str = "10,6,-4,8,8";//古典
                break;
            case 8:
                str = "6,2,0,2,6";//重低音
                break;
        }
        setEqualizerList(str);
    }

    // 设置均衡器的增益
    public void setEqualizerList(String tmpEqualizer) {
        String[] arry_equalizer = tmpEqualizer.split(",");
        // Exactly five values are needed, one per band index from 0 to 4.
        if (arry_equalizer.length != 5) {
            return;
        }


        for (int i = 0; i < arry_equalizer.length; ++i) {
            // parseInt throws NumberFormatException on a non-numeric part, and nothing here
            // catches it; bands before that part are already applied.
            setEqualizerBandLevel(i, Integer.parseInt(arry_equalizer[i]));
        }
    }

    // 设置均衡器的增益
    public void setEqualizerList(List<SongEqualizer> tmpEqualizer) {
        // Same rule as the string version: exactly five entries, and each getValue must parse as
        // an int.
        if (tmpEqualizer.size() != 5) {
            return;
        }

        for (int i = 0; i < tmpEqualizer.size(); ++i) {
            setEqualizerBandLevel(i, Integer.parseInt(tmpEqualizer.get(i).getValue()));
        }
    }

    public void setEqualizerBandLevel(int band, int level) {
        try {
            // Band levels take effect only once the timer's first-tick setup has created
            // mEqualizer.
            if (mEqualizer != null) {
                // Equalizer band levels are in millibels, so dB are multiplied by 100; a preset
                // value of 10 becomes 1000 mB (10 dB). Errors are logged with the band and level.
                mEqualizer.setBandLevel((short) band, (short) (level * 100));
            }
        } catch (Exception e) {
            System.out.println("band=" + band + "----level=" + level);
            e.printStackTrace();
        }
    }

    public void setSoundValue(int preset) {
        switch (preset) {
            case 0:
                String KEY_STANDARD = context.getResources().getString(R.string.standard);
                break;
            case 1:
                String KEY_HIP_HOP = context.getResources().getString(R.string.hip_hop);//嘻哈
                break;
            case 2:
                String KEY_ROCK = context.getResources().getString(R.string.rock);//摇滚
                break;
            case 3:
                String KEY_DANCE = context.getResources().getString(R.string.dance);//舞曲
                break;
            case 4:
                String KEY_POPULARITY = context.getResources().getString(R.string.popularity);//流行
                break;
            case 5:
                String KEY_LATIN = context.getResources().getString(R.string.latin);//拉丁
                break;
            case 6:
                String KEY_METAL = context.getResources().getString(R.string.metal);//金属
                break;
            case 7:
                String KEY_CLASSICAL = context.getResources().getString(R.string.classical);//古典
                break;
            case 8:
                String KEY_BASE = context.getResources().getString(R.string.bass);   //重低音
                break;
        }
    }

    /**
     * The A-B points are in milliseconds, and 0 means the point is not set.
     */
    int progressLow = 0, progressHigh = 0;


    /**
     * Example: (30000, 60000) seeks to 30 s, starts playback and shows the start message. A start
     * of 0 shows the cancel message instead.
     */
    public void setAbProgress(int startProgress, int endProgress, String startText, String endText) {
        progressLow = startProgress;
        progressHigh = endProgress;
        isPlay = true;
        iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));

        setVideoSeekTo(startProgress);
        mMediaController.start();

        if(startProgress != 0){
            ToastUtil.showMessageView(context, "A-B循环开始练习");
        }else{
            ToastUtil.showMessageView(context, "A-B循环取消练习");
        }
    }

    /**
     * With A = 30000 and B = 60000: at 61000 it jumps to 30000, at 15000 (below 20000) it jumps to
     * 30000, and at 25000 it stays. With only B set, it jumps back to 0.
     */
    public void refreshTime(long currentPos){
        // 超过B点，或早于A点10秒以上时，跳回A点
        if((progressHigh != 0 && currentPos > progressHigh)
                || (progressLow != 0 && currentPos < progressLow - 10000)){
            setVideoSeekTo(progressLow);
        }

    }

    File mp4PlayFile;

    /**
     * The number of audio tracks reported by the player, set once on the first tick with a
     * duration.
     */
    int trackInfos;

    public void setPitch(float pitchSem) {
        try {
            // 0.69314718056 is ln 2, so the ratio is 2^(semitones/12). For example, 12 gives 2.0,
            // -12 gives 0.5 and 1 gives about 1.0595. The current speed is passed along with it.
            mMediaController.setPitch((float) Math.exp(0.69314718056 * (pitchSem / 12f)), ysIndex);
            isPlay = true;
            iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWxPitch(float pitchSem) {
        try {
            // Uses the same semitone-to-ratio formula as setPitch, and also marks playback as
            // running.
            mMediaController.setPitch((float) Math.exp(0.69314718056 * (pitchSem / 12f)), ysIndex);
            isPlay = true;
            iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setSpeed(float speed) {
        // Changing speed marks playback as running and shows the pause icon.
        isPlay = true;
        iv_play.setBackground(getResources().getDrawable(R.mipmap.new_widget_pause_button_default));

        mMediaController.setSpeed(speed);
    }

    protected void startDismissControlViewTimer() {
        // Both branches first cancel any pending hide. Only landscape schedules a new one, so the
        // bars hide after 5 s without a touch.
        if (isShu) {
            cancelDismissControlViewTimer();
        } else {
            cancelDismissControlViewTimer();
            mHandler.postDelayed(dismissControlViewTimerRunnable, 5000);
        }
    }

    protected void cancelDismissControlViewTimer() {
        mHandler.removeCallbacks(dismissControlViewTimerRunnable);
    }

    /**
     * Posted on mHandler and removed by cancelDismissControlViewTimer. It hides the bars and sets
     * isOnclick, so the next tap shows them again.
     */
    private Runnable dismissControlViewTimerRunnable = new Runnable() {
        @Override
        public void run() {
            isOnclick = true;
            right_lin.setVisibility(View.GONE);
            lin_control.setAnimation(AnimationUtil.moveToViewBottom());
            lin_control.setVisibility(View.GONE);
            lin_top.setAnimation(AnimationUtil.topEnd());
            lin_top.setVisibility(View.GONE);
        }
    };
    /**
     * A copy of old_pitch from the Intent, passed to TiaoyinDialog alongside the current value.
     */
    public String old_pitch_1;




    /**
     * onProgressChanged does nothing, so dragging seeks only when the thumb is released; touching
     * the bar restarts the auto-hide.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {//开始拖动进度条的时候调用该方法
            startDismissControlViewTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //停止拖动进度条的时候调用该方法
            //调整相应点播放即可
            int progress = seekBar.getProgress();
            setVideoSeekTo(progress);
            setCurrentProgress(progress);
        }
    }

    /**
     * Maps the key name from the Intent to its display form. An unknown name gives "", so the
     * label ends with a trailing space.
     */
    private String getTuneValue() {
        switch (old_pitch) {
            case "升C调": {
                return "#C/bD";
            }
            case "降A调": {
                return "bA/#G";
            }
            case "降E调": {
                return "bE/#D";
            }
            case "降B调": {
                return "#A/bB";
            }
            case "A调": {
                return "A";
            }
            case "升F调": {
                return "bG/#F";
            }
            case "B调": {
                return "B";
            }
            case "C调": {
                return "C";
            }
            case "D调": {
                return "D";
            }
            case "E调": {
                return "E";
            }
            case "F调": {
                return "F";
            }
            case "G调": {
                return "G";
            }
            default: {
                return "";
            }
        }
    }

}
