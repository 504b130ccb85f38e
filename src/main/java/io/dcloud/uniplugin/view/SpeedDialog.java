/*
 * Shows the six fixed speeds in a three-column grid, so two rows. A tap writes the chosen speed
 * into the activity's ysIndex, calls its musicYs to apply it and closes the dialog. The grid
 * highlights the speed given by setSpeed.
 */
package io.dcloud.uniplugin.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.DynamicMusicDetailActivity;
import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.adapter.SpeedAdapter;
import io.dcloud.uniplugin.listener.AdapterListener;

import java.util.Arrays;
import java.util.List;

/**
 * 设置播放倍速弹窗
 */
public class SpeedDialog extends Dialog {
    DynamicMusicDetailActivity activity;
    List<Float> speeds = Arrays.asList(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f);
    float speed = 1.0f;

    public SpeedDialog(DynamicMusicDetailActivity activity, int themeid) {
        super(activity, themeid);
        this.activity = activity;
    }

    /**
     * 当前倍速，在列表中高亮
     */
    public void setSpeed(float speed) {
        // Read only in onCreate, so it must be set before the dialog is first shown.
        this.speed = speed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_dialog_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        SpeedAdapter speedAdapter = new SpeedAdapter(getContext(), speeds);
        speedAdapter.setSpeed(speed);
        speedAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(int position, Object t, int type) {
                // The list position indexes speeds directly; for example, position 4 is 1.5 and
                // position 2 is 1.0.
                activity.ysIndex = speeds.get(position);
                activity.musicYs();
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(speedAdapter);
    }
}
