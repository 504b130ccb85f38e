/*
 * Bridges a uni-app front end to the background MusicService through in-app broadcasts: the JS
 * methods send "_1" actions (init, play, pause, stop, seek, speed, pitch) limited to this app's
 * package, and the service answers with the matching "_2" actions. One receiver, registered once
 * by initMusicService, turns each "_2" reply into a ZbzMusicEvent global event whose "what" names
 * the operation and whose "code" is 200 or 201. initMusicService must run before replies can be
 * heard, so initMusic and playDynamicMusic call it first, and onActivityDestroy unregisters the
 * receiver. The speed and pitch fields hold the last values a reply carried and go out with most
 * events.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.service.MusicService;
import io.dcloud.uniplugin.utils.XRLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持变速 变调
 */
public class MusicServicePlayModule extends UniModule {

    //广播 自定义广播需要匹配发送端写在内部类外
    public static final String initMusicAction_2 = "initMusicAction_2";
    /**
     * Each constant is both an action in the receiver's filter and a switch label, so its text
     * must equal what the service sends.
     */
    public static final String playAction_2 = "playAction_2";
    public static final String pauseAction_2 = "pauseAction_2";

    public static final String stopAction_2 = "stopAction_2";
    public static final String currentPositionAction_2 = "currentPositionAction_2";
    public static final String completionAction_2 = "completionAction_2";
    public static final String seekAction_2 = "seekAction_2";
    public static final String pitchAction_2 = "pitchAction_2";
    public static final String speedAction_2 = "speedAction_2";
    public static final String diaoAction_2 = "diaoAction_2";

    /**
     * Every broadcast the receiver gets overwrites both fields from its extras, falling back to 1
     * and 0 when the intent has none, and sendMsg copies them into each event it builds.
     */
    float speed = 1f;
    float pitch = 0;

    /**
     * 跳转回调
     */
    public static int REQUEST_CODE = 1000;


    /**
     * 动态伴奏详情
     *
     * @param object 播放参数
     *
     *               url :伴奏链接
     *               title : 标题
     *               pitch : 音调
     *               old_pitch : 原音调名称
     *               new_pitch : 新音调名称
     */
    @UniJSMethod(uiThread = true)
    public void playDynamicMusic(JSONObject object) {
        // The service and receiver are set up first so that replies from the detail screen's
        // playback reach the front end.
        try {
            //开启服务并注册广播监听
            initMusicService();

            String url = object.getString("url");
            String title = object.getString("title");
            int pitch = object.getInteger("pitch");
            String oldPitch = object.getString("old_pitch");
            String newPitch = object.getString("new_pitch");


            // The detail screen opens for a result under REQUEST_CODE only when the uni-app
            // context is an Activity; any other context opens nothing and sends no event.
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                Intent intent = new Intent(mUniSDKInstance.getContext(), DynamicMusicDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("pitch", pitch);
                intent.putExtra("old_pitch", oldPitch);
                intent.putExtra("new_pitch", newPitch);

                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            }


        } catch (Exception e) {
        }

    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch reads type again with default 1, so a reply without a type extra is
            // reported as failure, code 201.
            int type = 0;
            pitch = intent.getFloatExtra("pitch", 0);
            speed = intent.getFloatExtra("speed", 1);
            // Each branch maps type 0 to code 200 and anything else to 201 under a fixed what:
            // init 1, play 2, pause 3, position 4, seek 5, speed 6, pitch 7, completion 9, stop
            // 10.
            switch (action) {
                //播放器初始化
                case initMusicAction_2:
                    //type=0 成功 其他 失败
                    type = intent.getIntExtra("type", 1);

                    //歌曲总时长 并发送给前端
                    int duration = intent.getIntExtra("duration", 0);
                    if (type == 0) {
                        // Only a successful init carries the duration into setduration; a failed
                        // one sends null.
                        sendMsg(1, 200, duration);
                    } else {
                        sendMsg(1, 201, null);
                    }
                    break;
                //开始
                case playAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(2, 200, null);
                    } else {
                        sendMsg(2, 201, null);
                    }
                    break;
                //暂停
                case pauseAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(3, 200, null);
                    } else {
                        sendMsg(3, 201, null);
                    }
                    break;
                //结束
                case stopAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(10, 200, null);
                    } else {
                        sendMsg(10, 201, null);
                    }
                    break;
                //音乐播放进度
                case currentPositionAction_2:
                    type = intent.getIntExtra("type", 1);
                    //当前播放时间 并发送给前端
                    float currentPosition = intent.getFloatExtra("currentPosition", 0);
                    if (type == 0) {
                        // The position goes on as a Float, which sendMsg divides by 1000 for
                        // setaudiotime.
                        sendMsg(4, 200, currentPosition);
                    } else {
                        sendMsg(4, 201, null);
                    }
                    break;

                    //播放结束
                case completionAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(9, 200, null);
                    } else {
                        sendMsg(9, 201, null);
                    }
                    break;
                //拖动进度
                case seekAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(5, 200, null);
                    } else {
                        sendMsg(5, 201, null);
                    }
                    break;
                //变速
                case speedAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(6, 200, null);
                    } else {
                        sendMsg(6, 201, null);
                    }
                    break;
                //变调
                case pitchAction_2:
                    type = intent.getIntExtra("type", 1);

                    if (type == 0) {
                        sendMsg(7, 200, null);
                    } else {
                        sendMsg(7, 201, null);
                    }
                    break;
                //调号变化
                case diaoAction_2:
                    //新调性
                    String new_name = intent.getStringExtra("new_pitch");
                    //旧调性
                    String old_name = intent.getStringExtra("old_pitch");
                    //调号 升降多少格
                    int pitch_code = intent.getIntExtra("pitch", 0);
                    // Key changes skip sendMsg and build their own event: new and old key names
                    // plus the step count, with what 10 and code 200 in every case, and without
                    // speed or pitch.
                    Map<String, Object> map = new HashMap<>();
                    map.put("new_pitch", new_name);
                    map.put("old_pitch", old_name);
                    map.put("pitch", pitch_code);
                    map.put("what", 10);
                    map.put("code", 200);
                    mUniSDKInstance.fireGlobalEventCallback("ZbzMusicEvent", map);
                    break;
            }

        }
    };

    boolean registered = false;

    /**
     * The page is gone: its context no longer holds the receiver.
     */
    @Override
    public void onActivityDestroy() {
        // The flag keeps this from unregistering a receiver that was never registered, which
        // Android rejects with an exception, and clearing it lets a later initMusicService
        // register again.
        if (registered) {
            mUniSDKInstance.getContext().unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * 服务启动
     */
    @UniJSMethod(uiThread = true)
    public void initMusicService() {
        //初始化服务
        Context context = mUniSDKInstance.getContext();


        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(MusicService.class.getName())) {
                break;
            }
        }


        // startService runs on every call; when the service is already running Android creates no
        // second instance but delivers the start to the existing one.
        context.startService(new Intent(context, MusicService.class));


        //注册
        IntentFilter intentFilter = new IntentFilter();
        // The filter must list every action the receiver's switch handles; an action matched in
        // the switch but absent here is never delivered.
        intentFilter.addAction(initMusicAction_2);
        intentFilter.addAction(playAction_2);
        intentFilter.addAction(pauseAction_2);
        intentFilter.addAction(stopAction_2);
        intentFilter.addAction(currentPositionAction_2);
        intentFilter.addAction(completionAction_2);
        intentFilter.addAction(seekAction_2);
        intentFilter.addAction(speedAction_2);
        intentFilter.addAction(pitchAction_2);
        intentFilter.addAction(diaoAction_2);


        // Android 13 added this flag. Apps targeting Android 14 must pass an export flag for
        // custom actions, or registration throws. Not exported means other apps cannot deliver
        // these actions. Registered once, so each status reaches the front end once.
        if (!registered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);//注册广播
            } else {
                context.registerReceiver(receiver, intentFilter);//注册广播
            }
            registered = true;
        }
        // Reports what 101, code 200 on every call, including calls where the receiver was already
        // registered.
        sendMsg(101, 200, null);
    }




    /**
     * 初始化播放器
     *
     * @param object 原音音频路径
     */
    @UniJSMethod(uiThread = true)
    public void initMusic(JSONObject object) {
        // Any exception here, such as a missing or malformed field, is reported as what 1, code
        // 201, the same event a failed init from the service produces.
        try {
            initMusicService();
            Context context = mUniSDKInstance.getContext();
            String accUrl = object.getString("accUrl");
            float pitch = object.getFloat("pitch");
            Intent intent = new Intent("initMusicAction_1");
            intent.putExtra("accUrl", accUrl);
            intent.putExtra("pitch", pitch);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            sendMsg(1, 201, null);
        }
    }

    /**
     * 播放
     */
    @UniJSMethod(uiThread = true)
    public void play() {
        XRLog.d("播放");

        // The play event comes from the service's playAction_2 reply, not from this call.
        sendToService(new Intent("playAction_1"));
    }

    /**
     * 暂停
     */
    @UniJSMethod(uiThread = true)
    public void pause() {
        XRLog.d("暂停");

        sendToService(new Intent("pauseAction_1"));
    }

    /**
     * 释放
     */
    @UniJSMethod(uiThread = true)
    public void release() {
        XRLog.d("释放");

        sendToService(new Intent("stopAction_1"));
    }

    /**
     * 进度
     */
    @UniJSMethod(uiThread = true)
    public void seek(JSONObject object) {
        // The front end's time is scaled by 1000 and truncated: 2.5 becomes 2500, 1.2345 becomes
        // 1234.
        int seek = (int) (object.getFloat("time") * 1000);
        sendToService(new Intent("seekAction_1").
                        putExtra("seek", seek));
    }


    /**
     * 设置音乐变速
     *
     * @param object
     */
    @UniJSMethod(uiThread = true)
    public void setMusicSpeed(JSONObject object) {
        // The value is forwarded unchecked; the speed field changes only when the service's reply
        // arrives.
        float speed = object.getFloat("speed");//变速的系数
        XRLog.d("speed=" + speed);

        sendToService(new Intent("speedAction_1").
                        putExtra("speed", speed));
    }


    /**
     * 设置变调
     */
    @UniJSMethod(uiThread = true)
    public void setMusicPitch(JSONObject object) {
        float pitch = object.getFloat("pitch");//变调的系数
        XRLog.d("pitch=" + pitch);
        sendToService(new Intent("pitchAction_1").
                        putExtra("pitch", pitch));
    }

    /**
     * setPackage limits delivery to receivers inside this app, so the service must listen in the
     * same package to get these actions.
     */
    private void sendToService(Intent intent) {
        Context context = mUniSDKInstance.getContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    String TAG = "TestModule";

    /**
     * Builds one ZbzMusicEvent: type becomes what, code passes through, speed and pitch are always
     * added, and only types 1 and 4 add a payload.
     */
    public void sendMsg(int type, int code, Object data) {
        Map<String, Object> params = new HashMap<>();
        switch (type) {
            case 1:
                // For init, msg is the init label followed by the code, and setduration is null on
                // failure.
                params.put("setduration", data);
                params.put("msg", "初始化" + code);
                break;
            case 4:
                // A failed position reply passes null, so no setaudiotime key is added; a success
                // of 2500f gives 2.5.
                if (data != null) {
                    params.put("setaudiotime", (Float) data / 1000);
                }
                break;
        }
        params.put("speed", speed);
        params.put("pitch", pitch);
        params.put("what", type);
        params.put("code", code);
        mUniSDKInstance.fireGlobalEventCallback("ZbzMusicEvent", params);
    }


}
