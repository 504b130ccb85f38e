/*
 * Plays an accompaniment and optional extracted track files in sync, using one MediaPlayer per
 * track, and reports back to uni-app script through the global event TestEvent. initMusic fills
 * three parallel static lists (track settings, players and TrackThread wrappers), and index i in
 * each must refer to the same track. initMusic puts the accompaniment at index 0, and that player
 * is the master for duration, position and completion. play must follow initMusic: the first call
 * starts every TrackThread and waits on a latch, and later calls resume the players. Each script
 * method reports its outcome through sendMsg with a numeric what code.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.entity.AudioTrackVo;
import io.dcloud.uniplugin.utils.XRLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import zip.IZipCallback;
import zip.ZipManager;

public class TestModule extends UniModule {
    public static int REQUEST_CODE = 1000;
    String TAG = TestModule.class.getSimpleName();
    /**
     * Success code sent with event 1 once the players are ready; initialization failures send 201
     * instead.
     */
    private final static int INIT_CODE = 200;
    /**
     * Non-null from the first play until releaseTracks; playMusic uses it to tell a first start
     * from a resume.
     */
    Timer timer = null;

    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        // Sends a fixed payload on the same TestEvent channel as sendMsg, without the speed,
        // pitch, what and code fields that sendMsg adds.
        Map<String, Object> params = new HashMap<>();
        params.put("key", "11222");//回调参数
        //事件名称需要和前端使用的一致
        mUniSDKInstance.fireGlobalEventCallback("TestEvent", params);
    }

    /**
     * Created by initMusic with one count per player and awaited by the first playMusic.
     */
    CountDownLatch latch = null;
    /**
     * Music stream index read in initMusic, later divided by 15 in setTrackVolumes.
     */
    float volume = 0f;
    /**
     * Last speed factor and pitch in semitones; initMusic resets both, and every event from
     * sendMsg carries them.
     */
    float speed = 1.0f;
    float pitch = 0;

    /**
     * 初始化音乐和音轨
     */
    @UniJSMethod(uiThread = true)
    public void initMusic(JSONObject options) {
        try {
            speed = 1.0f;
            pitch = 0;
            String accUrl = options.getString("accUrl");
            String trackUrl = options.getString("trackUrl");
            String optionsPath = options.getString("optionsPath");
            String password = options.getString("password");
            // getInteger returns a boxed Integer, so a missing number fails on unboxing and lands
            // in the catch, which reports 201.
            int number = options.getInteger("number");
            XRLog.d("accUrl=" + accUrl);
            XRLog.d("trackUrl=" + trackUrl);
            XRLog.d("optionsPath=" + optionsPath);
            //初始化音量
            context = mUniSDKInstance.getContext();
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The current music stream index becomes the starting volume of every track on the
            // same 0 to 15 scale used by setTrackVolumes.
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
            // A new song replaces the players of the last one, also when close was not called.
            releaseTracks();

            if (!TextUtils.isEmpty(trackUrl)) {
                // The extraction folder and its parents are created before unzipping into it.
                File file = new File(optionsPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                ZipManager.unzip(trackUrl, optionsPath, password, new IZipCallback() {
                    @Override
                    public void onStart() {
                        XRLog.d("解压开始");
                    }

                    @Override
                    public void onProgress(int percentDone) {
                        XRLog.d("解压进度-" + percentDone);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        XRLog.d("解压成功-" + (success ? "成功" : "失败"));
                        if (!success) {
                            sendMsg(1, 201, null);
                            return;
                        }
                        File file = new File(optionsPath);
                        // Waits, polling every 100 ms, until the target folder holds at least
                        // `number` entries; files left there by an earlier run count too.
                        while (true) {
                            if (file.listFiles().length >= number) {
                                break;
                            } else {
                                try {
                                    XRLog.d("解压文件个数=" + file.listFiles().length);
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        // File.listFiles guarantees no order, so track indexes after 0 follow
                        // whatever order the folder returns.
                        File[] files = file.listFiles();
                        XRLog.d("解压文件个数=" + files.length);
                        // The accompaniment goes first and audible; each extracted file follows
                        // muted, all at the starting volume.
                        AudioTrackVo accAudioTrackVo = new AudioTrackVo();
                        accAudioTrackVo.setVolume((int) volume);
                        accAudioTrackVo.setMute(false);
                        accAudioTrackVo.setPath(accUrl);
                        audioTrackVos.add(accAudioTrackVo);
                        for (int i = 0; i < files.length; i++) {
                            XRLog.d("解压音轨路径=" + files[i].getPath());
                            AudioTrackVo audioTrackVo = new AudioTrackVo();
                            audioTrackVo.setVolume((int) volume);
                            audioTrackVo.setMute(true);
                            audioTrackVo.setPath(files[i].getPath());
                            audioTrackVos.add(audioTrackVo);
                        }

                        latch = new CountDownLatch(audioTrackVos.size());

                        for (int i = 0; i < audioTrackVos.size(); i++) {
                            // MediaPlayer.create returns an already prepared player, or null if
                            // the file cannot be opened.
                            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(audioTrackVos.get(i).getPath())));
                            mediaPlayers.add(mediaPlayer);
                            threads.add(new TrackThread(latch, i));
                        }
                        // Duration is reported in whole seconds by integer division, e.g. 185432
                        // ms gives "185".
                        sendMsg(1, INIT_CODE, mediaPlayers.get(0).getDuration() / 1000 + "");
                    }
                });
            } else {
                AudioTrackVo accAudioTrackVo = new AudioTrackVo();
                accAudioTrackVo.setVolume((int) volume);
                accAudioTrackVo.setPath(accUrl);
                audioTrackVos.add(accAudioTrackVo);
                latch = new CountDownLatch(audioTrackVos.size());

                for (int i = 0; i < audioTrackVos.size(); i++) {
                    // Without a track archive only the accompaniment is loaded, prepared
                    // synchronously from its path.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioTrackVos.get(0).getPath());
                    mediaPlayer.prepare();
                    mediaPlayers.add(mediaPlayer);
                    threads.add(new TrackThread(latch, i));
                }
                sendMsg(1, INIT_CODE, mediaPlayers.get(0).getDuration() / 1000 + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup, including a failed prepare, is reported as event 1 with
            // code 201.
            sendMsg(1, 201, null);
        }
    }

    /**
     * 播放
     */
    @UniJSMethod(uiThread = true)
    public void play() {
        XRLog.d("播放=" + threads.size());
        playMusic();
        sendMsg(2, 200, null);
    }

    /**
     * 暂停
     */
    @UniJSMethod(uiThread = true)
    public void pause() {
        XRLog.d("暂停=" + threads.size());
        pauseMusic();
        sendMsg(3, 200, null);
    }

    /**
     * seek
     */
    @UniJSMethod(uiThread = true)
    public void seek(JSONObject options) {
        // Time arrives in seconds; 12.5 becomes 12500 ms before every player seeks.
        float time = options.getFloat("time");
        XRLog.d("seek=" + threads.size());
        seek((int) (time * 1000));
        sendMsg(5, 200, null);
    }

    /**
     * 变速
     */
    @UniJSMethod(uiThread = true)
    public void setMusicSpeed(JSONObject options) {
        float speed = options.getFloat("speed");
        XRLog.d("speed=" + threads.size());
        // setSpeed may also start playback, because it calls playMusic when player 0 is not
        // playing.
        setSpeed(speed);
        sendMsg(6, 200, null);
    }

    /**
     * 升降调
     */
    @UniJSMethod(uiThread = true)
    public void setMusicPitch(JSONObject options) {
        float pitch = options.getFloat("pitch");
        XRLog.d("pitch=" + threads.size());
        setPitch(pitch);
        sendMsg(7, 200, null);
    }

    /**
     * 设置伴奏和音轨
     */
    @UniJSMethod(uiThread = true)
    public void setAudioTrack(JSONObject options) {
        // The entries replace the list as a whole, and their order and count must match the
        // players from initMusic, because setTrackVolumes applies entry i to thread i.
        JSONArray trackVos = (JSONArray) options.get("trackVos");
        audioTrackVos.clear();
        for (int i = 0; i < trackVos.size(); i++) {
            AudioTrackVo audioTrackVo = new AudioTrackVo();
            JSONObject object = (JSONObject) trackVos.get(i);
            audioTrackVo.setPath(object.getString("path"));
            audioTrackVo.setVolume(object.getIntValue("volume"));
            audioTrackVo.setMute(object.getBoolean("mute"));
            audioTrackVos.add(audioTrackVo);
        }
        XRLog.d("audioTrackVos=" + audioTrackVos.toString());
        setTrackVolumes();
        sendMsg(8, 200, null);
    }

    /**
     * 释放
     */
    @UniJSMethod(uiThread = true)
    public void close() {
        XRLog.d("释放=" + threads.size());
        releaseTracks();
        sendMsg(10, 200, null);
    }

    private void releaseTracks() {
        // Cancelling and nulling the timer makes the next playMusic start fresh threads. Release
        // errors are swallowed so the lists are still cleared and close still sends event 10.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        for (int i = 0; i < threads.size(); i++) {
            try {
                threads.get(i).release();
            } catch (Exception e) {
            }
        }
        audioTrackVos.clear();
        mediaPlayers.clear();
        threads.clear();
    }

    /**
     * Static, so these lists are shared by every module instance; the three stay index-aligned.
     */
    private static List<AudioTrackVo> audioTrackVos = new ArrayList<>();//音轨
    private static List<MediaPlayer> mediaPlayers = new ArrayList<>();
    private static List<TrackThread> threads = new ArrayList<>();

    private void playMusic() {
        // Volumes are applied before any player starts, so muted tracks begin at zero gain.
        setTrackVolumes();
        if (timer != null) {
            for (int i = 0; i < threads.size(); i++) {
                threads.get(i).play();
            }
        } else {
            // A Thread can be started only once, which is why resumes go through play instead.
            for (int i = 0; i < threads.size(); i++) {
                threads.get(i).start();
            }
            // Blocks the calling thread until every TrackThread has started its player or failed,
            // since each counts down in finally.
            try {
                // 主线程等待所有线程完成
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timer = new Timer();

            // After 5 ms, and then every 10 ms, reports player 0's position in milliseconds plus
            // setTime as event 4 while it plays.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayers.get(0).isPlaying()) {
                        float position = (float) (mediaPlayers.get(0).getCurrentPosition() + setTime);
                        sendMsg(4, 200, position);
                    }
                }
            }, 5, 10);
            // Completion is watched only on player 0, so event 9 follows the accompaniment.
            mediaPlayers.get(0).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //play完成
                    sendMsg(9, 200, null);
                }
            });
            // Reapplies the stored pitch to the players that just started.
            setPitch(pitch);
        }
    }

    private void pauseMusic() {
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).pause();
        }
    }

    private void seek(int time) {
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).seek(time);
        }
    }

    /**
     * Wraps one player by its index into mediaPlayers; the thread body runs only for the first
     * start, and the other methods run on the caller's thread.
     */
    class TrackThread extends Thread {
        private CountDownLatch latch;
        private int index;

        public TrackThread(CountDownLatch latch, int index) {
            this.latch = latch;
            this.index = index;
        }

        public void run() {
            try {
                XRLog.d("线程开始执行" + System.currentTimeMillis());
                // Tracks after index 0 seek to player 0's current position before starting, so all
                // begin near the same point.
                if (index != 0) {
                    mediaPlayers.get(index).seekTo(mediaPlayers.get(0).getCurrentPosition());
                }
                mediaPlayers.get(index).start();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                latch.countDown(); // 线程执行完成后减1
            }
        }

        //play
        public void play() {
            mediaPlayers.get(index).start();
        }

        //静音
        public void mute() {
            mediaPlayers.get(index).setVolume(0, 0);
        }

        //设置音量
        public void volume(float volume) {
            if (mediaPlayers.get(index) != null) {
                mediaPlayers.get(index).setVolume(volume, volume);
            }
        }

        public void pause() {
            if (mediaPlayers.get(index).isPlaying()) {
                mediaPlayers.get(index).pause();
            }
        }

        public void release() {
            mediaPlayers.get(index).release();
        }

        public void seek(int time) {
            mediaPlayers.get(index).seekTo(time);
        }

        public void setPitch(float pitch) {
            // Converts semitones to the frequency ratio 2^(pitch/12): 12 gives 2.0, -12 gives 0.5
            // and 0 gives 1.0.
            float valpitch = (float) Math.exp(pitch / 12f * Math.log(2));
            // Below API 23 PlaybackParams is not available, so pitch and speed changes are skipped
            // without an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //音调
                PlaybackParams playbackParams = mediaPlayers.get(index).getPlaybackParams().setPitch(valpitch);
                mediaPlayers.get(index).setPlaybackParams(playbackParams);
            }
        }

        public void setSpeed(float speed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The speed is a playback rate factor; 1.0 is normal speed.
                PlaybackParams playbackParams = mediaPlayers.get(index).getPlaybackParams().setSpeed(speed);
                mediaPlayers.get(index).setPlaybackParams(playbackParams);
            }
        }
    }


    /**
     * Offset in milliseconds added to player 0's position in event 4.
     */
    private int setTime = 0;

    AudioManager audioManager;

    public void setPitch(float pitch) {
        this.pitch = pitch;
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).setPitch(pitch);
        }
    }

    private Context context;

    public void setSpeed(float speed) {
        this.speed = speed;
        // When player 0 is idle, playMusic runs first, so a speed change also starts or resumes
        // playback.
        if (!mediaPlayers.get(0).isPlaying()) {
            playMusic();
        }
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).setSpeed(speed);
        }
    }

    public void setTrackVolumes() {
        for (int i = 0; i < audioTrackVos.size(); i++) {
            AudioTrackVo audioTrackVo = audioTrackVos.get(i);
            if (!audioTrackVo.isMute()) {
                // Maps the 0 to 15 volume onto MediaPlayer's 0.0 to 1.0 gain, e.g. 9 gives 0.6.
                float v = audioTrackVo.getVolume() / 15f;
                threads.get(i).volume(v);
            } else {
                // Muted tracks keep playing at zero gain, so they stay in sync and can be unmuted
                // later.
                threads.get(i).mute();
            }
        }
    }

    public void sendMsg(int what, int code, Object msg) {
        Map<String, Object> params = new HashMap<>();
        // What codes used in this class: 1 init, 2 play, 3 pause, 4 position, 5 seek, 6 speed, 7
        // pitch, 8 track settings, 9 completion, 10 close.
        switch (what) {
            case 4:
                // Here msg must be a Float in milliseconds; 12345 becomes 12.345 seconds.
                params.put("setaudiotime", (float) msg / 1000);//回调参数
                break;
            case 1:
                params.put("setduration", msg);//回调参数
                params.put("msg", "初始化" + code);//回调参数
                // Event 1 also carries the current track list, with the accompaniment first.
                params.put("trackVos", audioTrackVos);
                break;
        }
        params.put("speed", speed);//回调参数
        params.put("pitch", pitch);//回调参数
        params.put("what", what);//回调参数
        params.put("code", code);//回调参数
        //事件名称需要和前端使用的一致
        mUniSDKInstance.fireGlobalEventCallback("TestEvent", params);
    }
}
