/*
 * Shows five equalizer bands, 60Hz to 14kHz, in one non-scrolling grid row and lets the user
 * adjust them through EqualizerAdapter. The band list starts at all zeros; when the adapter
 * reports an edit with type 0, its list replaces songEqualizers and soundIndex goes back to -1.
 * Reduction rebuilds the zero list, sends it to the activity and attaches a fresh adapter. Sure
 * joins the band values into a comma string kept in equalizer and passes soundIndex to the
 * activity. getSoundString maps a preset index from 0 to 8 to a five-value preset string and its
 * display name.
 */
package io.dcloud.uniplugin.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.DynamicMusicDetailActivity;
import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.adapter.EqualizerAdapter;
import io.dcloud.uniplugin.entity.SongEqualizer;
import io.dcloud.uniplugin.listener.AdapterListener;
import io.dcloud.uniplugin.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置均衡器弹窗
 */
public class EqualizerSetDialog extends Dialog {
    RecyclerView recyclerView;
    EqualizerAdapter equalizerAdapter;
    DynamicMusicDetailActivity activity;
    List<SongEqualizer> songEqualizers = new ArrayList<>();
    /**
     * Band labels by position; values are paired with them by index, so a value list longer than
     * five would run past this array.
     */
    String[] equalizerNameArray = {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"};

    /**
     * Split form of equalizer, which holds five comma-separated band values such as "0,0,0,0,0".
     */
    String[] equalizerValueStrs = null;
    String equalizer = "";
    /**
     * Preset index read by getSoundString and sent by sure; -1 means none, and a manual band edit
     * resets it to -1.
     */
    int soundIndex = -1;


    public EqualizerSetDialog(DynamicMusicDetailActivity activity, int themeid) {
        super(activity, themeid);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_set_dialog_layout);
        recyclerView = findViewById(R.id.recycler_view);
        initData();
    }

    public void initData() {
        initEqualizer();
        initRecyclerView();
        // Five columns with vertical scrolling turned off lay the five bands out side by side.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The decoration is added once, since initData runs only from onCreate.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getContext().getResources().getDimension(R.dimen.px25), 0));
    }

    private void initRecyclerView() {
        // Each call builds a new adapter over the current list, which is how reduction refreshes
        // the grid.
        equalizerAdapter = new EqualizerAdapter(activity, songEqualizers);
        equalizerAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(int position, Object t, int type) {
                // Type 0 hands back the adapter's list, which replaces songEqualizers so that sure
                // reads the edited values.
                if (type == 0) {
                    soundIndex = -1;
                    songEqualizers = (List<SongEqualizer>) t;
                }
            }
        });
        recyclerView.setAdapter(equalizerAdapter);
    }

    private void initEqualizer() {
        equalizer = "0,0,0,0,0";
        if (equalizer != null) {
            equalizerValueStrs = equalizer.split(",");
            songEqualizers.clear();
            // Builds one SongEqualizer per value, labelled by the name at the same index.
            for (int i = 0; i < equalizerValueStrs.length; i++) {
                songEqualizers.add(new SongEqualizer(equalizerNameArray[i], equalizerValueStrs[i]));
            }

        }

        // All three buttons share one listener that dispatches on the view id in clickEvent.
        findViewById(R.id.iv_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.tv_sure).setOnClickListener(onClickListener);
        findViewById(R.id.tv_reduction).setOnClickListener(onClickListener);

    }


    /**
     * Sets equalizer to the preset for soundIndex and returns its localized name; for soundIndex
     * 2, equalizer becomes "10,6,-2,6,10". For any index outside 0–8, equalizer and the argument
     * are left as they were.
     */
    private String getSoundString(String soundStr) {
        switch (soundIndex) {
            case 0:
                equalizer = "0,0,0,0,0";
                soundStr = getContext().getResources().getString(R.string.standard);
                break;
            case 1:
                equalizer = "10,6,0,2,6";
                soundStr = getContext().getResources().getString(R.string.hip_hop);
                break;
            case 2:
                equalizer = "10,6,-2,6,10";
                soundStr = getContext().getResources().getString(R.string.rock);
                break;
            case 3:
                equalizer = "12,0,4,8,2";
                soundStr = getContext().getResources().getString(R.string.dance);
                break;

            case 4:
                equalizer = "-2,4,10,2,-4";
                soundStr = getContext().getResources().getString(R.string.popularity);
                break;

            case 5:
                equalizer = "12,4,-6,2,14";
                soundStr = getContext().getResources().getString(R.string.latin);
                break;

            case 6:
                equalizer = "8,2,15,6,0";
                soundStr = getContext().getResources().getString(R.string.metal);
                break;

            case 7:
                equalizer = "10,6,-4,8,8";
                soundStr = getContext().getResources().getString(R.string.classical);
                break;

            case 8:
                equalizer = "6,2,0,2,6";
                soundStr = getContext().getResources().getString(R.string.bass);
                break;
        }

        return soundStr;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickEvent(v);
        }
    };

    public void clickEvent(View v) {
        if (v.getId() == R.id.tv_reduction) {
            equalizer = "0,0,0,0,0";
            soundIndex = -1;
            equalizerValueStrs = equalizer.split(",");
            // The list is rebuilt to zeros, passed to the activity, and a new adapter is attached
            // so the grid shows the reset values.
            songEqualizers.clear();
            for (int i = 0; i < equalizerValueStrs.length; i++) {
                songEqualizers.add(new SongEqualizer(equalizerNameArray[i], equalizerValueStrs[i]));
            }
            activity.setEqualizerList(songEqualizers);
            initRecyclerView();
        } else if (v.getId() == R.id.iv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            try {
                // Joins the values and then strips the trailing comma, so 10, 6, 0, 2, 6 become
                // "10,6,0,2,6". An empty list makes substring throw; the catch logs it and the
                // dialog stays open.
                equalizer = "";
                for (int i = 0; i < songEqualizers.size(); i++) {
                    equalizer += songEqualizers.get(i).getValue() + ",";
                }
                equalizer = equalizer.substring(0, equalizer.length() - 1);
                // Only soundIndex goes to the activity; the joined string stays in the equalizer
                // field.
                activity.setSoundValue(soundIndex);
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
