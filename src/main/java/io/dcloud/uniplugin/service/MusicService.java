/*
 * Plays one audio source in a background service, driven by command broadcasts and answering each
 * with an "…_2" broadcast whose "type" is 0 on success or 1 on failure; success replies also carry
 * the current pitch and speed. The init command must come first: it builds the player from the
 * "accUrl" extra, prepares it asynchronously and reports the duration once ready. While the source
 * plays, a timer broadcasts the position every 500 ms. The receiver (main thread) and the timer
 * thread share mediaPlayer, pitch and speed, and every command checks mediaPlayer for null before
 * using it.
 */
package io.dcloud.uniplugin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import io.dcloud.uniplugin.utils.XRLog;

import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {
    // 播放
    public static final String playAction_1 = "playAction_1";
    // 初始化音频
    public static final String initMusicAction_1 = "initMusicAction_1";
    // 停止
    public static final String stopAction_1 = "stopAction_1";
    // 暂停
    public static final String pauseAction_1 = "pauseAction_1";
    // seek
    public static final String seekAction_1 = "seekAction_1";
    // 速率
    public static final String speedAction_1 = "speedAction_1";
    // 音调
    public static final String pitchAction_1 = "pitchAction_1";

    /**
     * Null until init succeeds, and set back to null by a preparation error, a failed init, stop
     * and onDestroy; commands that find it null reply with type 1.
     */
    private MediaPlayer mediaPlayer;
    private boolean iffirst=false;

    /**
     * pitch is in semitones and becomes a frequency ratio only when applied; speed is passed to
     * PlaybackParams as given.
     */
    float speed = 1.0f; float pitch = 0.0f;
    private String TAG = "MyService";
    /**
     * At most one timer exists, because init and releasePlayer both cancel the old one before it
     * is replaced or dropped.
     */
    private Timer mTimer;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");

        // These seven actions are the only ones the receiver handles; the switch below dispatches
        // on them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(initMusicAction_1);
        intentFilter.addAction(playAction_1);
        intentFilter.addAction(pauseAction_1);
        intentFilter.addAction(stopAction_1);
        intentFilter.addAction(seekAction_1);
        intentFilter.addAction(speedAction_1);
        intentFilter.addAction(pitchAction_1);
        // Not exported from Android 13 on, so other apps cannot deliver these commands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the receiver is registered without an export flag.
            registerReceiver(receiver, intentFilter);
        }

    }
     /**
      * Without a Handler argument, onReceive runs on the main thread, so commands are handled one
      * at a time. A missing float or int extra defaults to 0.
      */
     BroadcastReceiver receiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
             switch (intent.getAction()){
                 case initMusicAction_1:
                     // path and pitch are stored before init, because init and a later play read
                     // the fields rather than the intent.
                     path = intent.getStringExtra("accUrl");
                     pitch = intent.getFloatExtra("pitch",0);
                     init();
                     break;
                 case playAction_1:
                     play();
                     break;
                 case pauseAction_1:
                     pause();
                     break;
                 case stopAction_1:
                     stop();
                     break;
                 case seekAction_1:
                     int seek= intent.getIntExtra("seek",0);
                     seek(seek);
                     break;
                 case speedAction_1:
                     // The field is updated before setSpeed runs, so it keeps the new value even
                     // when applying it fails.
                     speed = intent.getFloatExtra("speed",0);
                     setSpeed(speed);
                     break;
                 case pitchAction_1:
                     pitch = intent.getFloatExtra("pitch",0);
                     setPitch(pitch);
                     break;

             }
         }
     };



    /**
     * Written by the init command or setPath, and read only when init calls setDataSource.
     */
    private String path = null;

    /**
     * Any earlier player and timer are torn down first. An exception from setDataSource (for
     * example a null path) or from setting up the player lands in the catch, which releases the
     * half-built player and replies with type 1.
     */
    void init(){
        try {
            if (mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer =null;
            }
            if (mTimer!=null){
                mTimer.cancel();
                mTimer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // The prepared and error listeners are attached before prepareAsync, so the outcome of
            // preparation cannot be missed.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer =mp;
                    // The duration sent is in milliseconds, as MediaPlayer returns it.
                    sendBroadcast(new Intent("initMusicAction_2").putExtra("type",0).
                            putExtra("duration",mediaPlayer.getDuration())
                            .putExtra("pitch",pitch).putExtra("speed",speed));
                    XRLog.d("播放总时间"+mediaPlayer.getDuration());
                }
            });
            // A failed preparation ends the player, so a later play reports failure.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    mediaPlayer = null;
                    sendBroadcast(new Intent("initMusicAction_2").putExtra("type",1));
                    return true;
                }
            });
            // Returns at once; one of the listeners above reports the result later, and commands
            // sent before then act on a player that is not yet prepared.
            mediaPlayer.prepareAsync();
            // First tick after 100 ms, then every 500 ms, on the timer's own thread; the tick
            // therefore reads mediaPlayer into a local once.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The main thread may end the player meanwhile: this tick then sends nothing.
                    MediaPlayer player = mediaPlayer;
                    try {
                        if (player != null && player.isPlaying()) {
                            //获取媒体开始播放到现在为止的时间
                            float currentPosition = player.getCurrentPosition();
                            sendBroadcast(new Intent("currentPositionAction_2").putExtra("type",0).
                                    putExtra("currentPosition",currentPosition)
                                    .putExtra("pitch",pitch).putExtra("speed",speed));
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            }, 100, 500);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendBroadcast(new Intent("completionAction_2").putExtra("type",0)
                            .putExtra("pitch",pitch).putExtra("speed",speed));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            sendBroadcast(new Intent("initMusicAction_2").putExtra("type",1));
        }
    }


    public String getPath() {
        return path;
    }

    /**
     * Changes only what the next init loads; the current player is left alone.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The stored pitch is reapplied on each start as the ratio 2^(pitch/12): 12 gives 2.0, -12
     * gives 0.5, 0 gives 1.0. Below API 23 the pitch is not applied, yet the reply still says
     * success.
     */
    public void play(){
        if (mediaPlayer!=null) {
            mediaPlayer.start();
            float res = (float) Math.exp(this.pitch / 12.0f * Math.log(2.0));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setPitch(res);
                mediaPlayer.setPlaybackParams(playbackParams);
            }
            sendBroadcast(new Intent("playAction_2").putExtra("type",0)
                    .putExtra("pitch",pitch).putExtra("speed",speed));
        }else {
            sendBroadcast(new Intent("playAction_2").putExtra("type",1));
        }
    }

    /**
     * Reports success even if the player was already paused or never started.
     */
    public void pause(){
        if (mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }

            sendBroadcast(new Intent("pauseAction_2").putExtra("type",0)
                    .putExtra("pitch",pitch).putExtra("speed",speed));
        }else {
            sendBroadcast(new Intent("pauseAction_2").putExtra("type",1));
        }
    }


    /**
     * Always replies with success. Because the player is released, a later play fails until the
     * next init.
     */
    public void stop(){
        releasePlayer();
        sendBroadcast(new Intent("stopAction_2").putExtra("type",0).putExtra("pitch",pitch).putExtra("speed",speed));
    }

    /**
     * Calls stop only while the player is playing, then releases it and cancels the position
     * timer; it does nothing when both are already null.
     */
    private void releasePlayer(){
        if(mediaPlayer!=null)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(mTimer!=null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Succeeds only with a player and API 23 or later; in all other cases, including an exception
     * from setPlaybackParams, it replies with type 1. The parameter shadows the field but holds
     * the same value.
     */
    private void setSpeed(float speed){
        try {
            if (mediaPlayer!=null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setSpeed(speed);
                    mediaPlayer.setPlaybackParams(playbackParams);
                    sendBroadcast(new Intent("speedAction_2").putExtra("type",0)
                            .putExtra("pitch",pitch).putExtra("speed",speed));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent("speedAction_2").putExtra("type",1));
    }





    /**
     * Same rules as setSpeed. The ratio for 7 semitones is 2^(7/12) ≈ 1.498. On failure the
     * receiver has already stored the new pitch, so the next play applies it anyway.
     */
    public void setPitch( float pitch ) {
        try {
            if (mediaPlayer!=null){
                float res = (float) Math.exp(pitch / 12.0f * Math.log(2.0));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setPitch(res);
                    mediaPlayer.setPlaybackParams(playbackParams);
                    sendBroadcast(new Intent("pitchAction_2").putExtra("type",0)
                            .putExtra("pitch",pitch).putExtra("speed",speed));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent("pitchAction_2").putExtra("type",1));
    }




    /**
     * seek is a position in milliseconds. Success is reported as soon as seekTo returns, which can
     * be before the seek completes.
     */
    private void seek(int seek){
        try {
            if (mediaPlayer!=null){
                mediaPlayer.seekTo(seek);
                sendBroadcast(new Intent("seekAction_2").putExtra("type",0)
                        .putExtra("pitch",pitch).putExtra("speed",speed));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent("seekAction_2").putExtra("type",1));
    }





    /**
     * Releases the player and timer before unregistering, so no broadcast arrives after teardown
     * starts.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Binding throws, so clients reach this service only by starting it and sending broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
