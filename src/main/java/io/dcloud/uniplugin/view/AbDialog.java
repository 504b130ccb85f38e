/*
 * Lets the user pick an A–B segment of a video. The clip plays muted in a VideoView, and a
 * two-thumb SeekBarPressure holds the start and end as percentages of duration, with the start and
 * end labels kept in step. Dragging a thumb seeks the prepared MediaPlayer to that point and plays
 * it for 200 ms as a preview; tapping a time row opens CommonTimeHintDialog so a time can be typed
 * instead. Confirming converts the stored percentages back to times and hands them, with the label
 * text, to DynamicMusicDetailActivity.setAbProgress, while reduction hands back zeros. mediaPlayer
 * is shared by the prepared callback and every seek path.
 */
package io.dcloud.uniplugin.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import io.dcloud.uniplugin.DynamicMusicDetailActivity;
import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.utils.MyUtil;
import io.dcloud.uniplugin.utils.ToastUtil;
import io.dcloud.uniplugin.utils.Utils;

/**
 * ab 剪切界面
 */
public class AbDialog extends Dialog {

    public MyVideoView videoView;
    String path = null;
    SeekBarPressure barPressure;
    TextView tv_start_time, tv_end_time, tv_total_time;
    DynamicMusicDetailActivity activity;
    /**
     * Start and end passed in by the caller, in the same units as duration; when both are zero,
     * onCreate places default positions instead.
     */
    int progressLowC, progressHighC;
    MediaPlayer mediaPlayer;
    /**
     * progressLowD and progressHighD are the last thumb positions in percent (0–100), which the
     * confirm button converts back to times; progress is the position of whichever thumb moved
     * last.
     */
    double progressLowD, progressHighD, progress;
    private double duration;  //视频时间长度
    private double startTime; //开始时间
    private double endTime;  //结束时间

    public AbDialog(DynamicMusicDetailActivity activity, int themeid, String path, int progressLow, int progressHigh, long duration) {
        super(activity, themeid);
        this.activity = activity;
        this.path = path;
        this.progressLowC = progressLow;
        this.progressHighC = progressHigh;
        this.duration = duration;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_dialog_layout);

        barPressure = findViewById(R.id.seek);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_total_time = findViewById(R.id.tv_total_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        videoView = findViewById(R.id.sv_main_surface);
        setCanceledOnTouchOutside(true);

        // Playback starts at once so the player prepares; the prepared callback below then mutes
        // and pauses it.
        videoView.setVideoPath(path);
        videoView.start();
        MediaController mediaController = new MediaController(getContext());
        // The controller is attached but hidden, so no playback controls appear over the preview.
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                try {
                    // After a 200 ms delay the loading dialog is closed and the player is muted
                    // and paused, leaving it ready for the seek previews.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.dismissLoadDialog();
                                // mediaPlayer is assigned only here, so the seek and time handlers
                                // below move the preview only once preparation has finished.
                                mediaPlayer = mp;
                                mediaPlayer.setVolume(0, 0);
                                mediaPlayer.pause();
                            } catch (Exception e) {
                            }
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        tv_total_time.setText(MyUtil.getTimeVideoStr((int) duration));
        // This high value is replaced further down by its percentage form, because the bar is
        // driven in percent.
        barPressure.setProgressHigh(duration);
        // With no saved segment the defaults are the quarter and half marks: for a duration of
        // 120000 the start is 30000 and the end 60000, which is 25 and 50 on the bar.
        if (progressLowC == 0 && progressHighC == 0) {
            startTime = (duration / 2) / 2;
            endTime = duration / 2;
        } else {
            startTime = progressLowC;
            endTime = progressHighC;
        }
        double temp_low = startTime / duration * 100;
        double temp_high = endTime / duration * 100;
        barPressure.setProgressLow(temp_low);
        barPressure.setProgressHigh(temp_high);
        tv_start_time.setText(MyUtil.getTimeVideoStr((int) startTime));
        tv_end_time.setText(MyUtil.getTimeVideoStr((int) endTime));

        barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBarPressure, double progressLow, double progressHigh, int progressLowInt, int progressHighInt, double lowX, double highX) {
                try {
                    // Comparing with the previous positions shows which thumb moved; if both
                    // changed, the high thumb wins because it is checked second.
                    if (progressLow != progressLowD) {
                        progress = progressLow;
                    }
                    if (progressHigh != progressHighD) {
                        progress = progressHigh;
                    }
                    progressLowD = progressLow;
                    progressHighD = progressHigh;
                    // Converts percent back to time: progressLow 25 with a duration of 120000
                    // gives startTime 30000.
                    startTime = (progressLow / 100) * duration;
                    endTime = (progressHigh / 100) * duration;
                    System.out.println("最小值：" + progressLow + "--最大值" + progressHigh + "--progress = " + progress);
                    tv_start_time.setText(MyUtil.getTimeVideoStr((int) startTime));
                    tv_end_time.setText(MyUtil.getTimeVideoStr((int) endTime));
                    // The seek target is the moved thumb's time; a time of 0 skips the preview,
                    // and SEEK_CLOSEST needs API 26, so older devices only update the labels.
                    int time = (int) (duration * (progress / 100));
                    if (time != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(time, MediaPlayer.SEEK_CLOSEST);
                        mediaPlayer.start();
                        // Playing for 200 ms and then pausing shows the video at the new position
                        // without leaving it running.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.pause();
                                        }
                                    }
                                }, 200);
                    }
                } catch (Exception e) {
                }

            }
        });
        tv_start_time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_end_time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.tv_sure).setOnClickListener(onClickListener);
        findViewById(R.id.tv_reduction).setOnClickListener(onClickListener);
        findViewById(R.id.lin_start).setOnClickListener(onClickListener);
        findViewById(R.id.lin_end).setOnClickListener(onClickListener);
    }

    /**
     * Routes the five clickable views set up in onCreate to clickEvent.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickEvent(v);
        }
    };

    /**
     * Moves the paused preview to a typed time, once the preview's player exists.
     */
    private void showPreviewAt(long times) {
        // Before the player is prepared, a typed time only updates the label and the bar.
        // SEEK_CLOSEST needs API 26; on older devices the player just stays paused where it was.
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(times, MediaPlayer.SEEK_CLOSEST);
            }
            mediaPlayer.pause();
        }
    }

    /**
     * Handles the buttons by id: the two time rows open CommonTimeHintDialog, sure hands the
     * segment to the activity, cancel closes the dialog and reduction clears the segment.
     */
    public void clickEvent(View v) {
        if (v.getId() == R.id.lin_start) {
            // Index 1 titles the input dialog as a start time; the total length and the current
            // start label go in as text, which that dialog splits on ':' into two numbers.
            final CommonTimeHintDialog dialog = new CommonTimeHintDialog(getContext(), R.style.dialog, 1, MyUtil.getTimeVideoStr((int) duration), tv_start_time.getText().toString());
            // The input dialog shows its toasts and hides the keyboard through the owner activity,
            // so it is set before showing.
            dialog.setOwnerActivity(getOwnerActivity());
            dialog.setOnCheckedChanged(new CommonTimeHintDialog.ondDialogCheckedChanged() {
                @SuppressLint("SetTextI18n")
                @Override
                public void getChoiceData(int position, String stime, long times) {
                    tv_start_time.setText(stime);
                    showPreviewAt(times);
                    // times arrives in milliseconds; dividing by duration, a double, keeps the
                    // fraction, so 30000 of 120000 gives 25.
                    progressLowD = (times / duration) * 100;
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    barPressure.setProgressLow(progressLowD);

                }
            });
            dialog.show();
        } else if (v.getId() == R.id.lin_end) {
            final CommonTimeHintDialog dialog = new CommonTimeHintDialog(getContext(), R.style.dialog, 2, MyUtil.getTimeVideoStr((int) duration), tv_end_time.getText().toString());
            dialog.setOwnerActivity(getOwnerActivity());
            dialog.setOnCheckedChanged(new CommonTimeHintDialog.ondDialogCheckedChanged() {
                @Override
                public void getChoiceData(int position, String stime, long times) {
                    tv_end_time.setText(stime);
                    showPreviewAt(times);
                    // Same conversion for the end thumb, e.g. 60000 of 120000 gives 50.
                    progressHighD = (times / duration) * 100;
                    barPressure.setProgressHigh(progressHighD);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_sure) {
            // Converts the stored percentages back to whole times, e.g. 50 percent of 120000 gives
            // 60000.
            int startInt = (int) ((progressLowD / 100) * duration);
            int endInt = (int) (duration * (progressHighD / 100));

            // A zero-length segment is rejected with a toast and the dialog stays open.
            if (startInt == endInt) {
                ToastUtil.showMessage(getContext(), getContext().getResources().getString(R.string.start_not_end));
                return;
            }
            activity.setAbProgress(startInt, endInt, tv_start_time.getText().toString(), tv_end_time.getText().toString());
            dismiss();

        } else if (v.getId() == R.id.iv_cancel) {
            dismiss();

        } else if (v.getId() == R.id.tv_reduction) {
            // Zero start and end with "0" labels clear the segment in the activity.
            activity.setAbProgress(0, 0, "0", "0");
            dismiss();

        }
    }
}
