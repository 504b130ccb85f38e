/*
 * Offers two grids: thirteen semitone shifts from -6 to +6, and the twelve keys. Either choice
 * ends in choose, which finds the target key from old_pitch_1 plus the shift. choose writes the
 * shift and key name into the activity, calls its setPitch, relabels tv_tiaoyin, broadcasts the
 * change within the app and dismisses. Only old_pitch_1 drives the key arithmetic; old_pitch is
 * just passed on in the broadcast.
 */
package io.dcloud.uniplugin.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.DynamicMusicDetailActivity;
import io.dcloud.uniplugin.MusicServicePlayModule;
import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.adapter.TiaoyinAdapter;
import io.dcloud.uniplugin.adapter.TiaoyinNewAdapter;
import io.dcloud.uniplugin.listener.AdapterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 升降调弹窗：选半音数或直接选调号，按原调换算出新调
 */
public class TiaoyinDialog extends Dialog {
    /**
     * 十二个调，从 C 起每格一个半音：显示名（与 getTuneValue 一致）与中文调名
     */
    static final String[] KEY_VALUES = {"C", "#C/bD", "D", "bE/#D", "E", "F", "bG/#F", "G", "bA/#G", "A", "#A/bB", "B"};
    /**
     * Uses the same index order as KEY_VALUES. old_pitch_1 is looked up here, so it must match one
     * of these names exactly to count.
     */
    static final String[] KEY_NAMES = {"C调", "升C调", "D调", "降E调", "E调", "F调", "升F调", "G调", "降A调", "A调", "降B调", "B调"};
    /**
     * 半音列表 -6 … +6
     */
    static final int MAX_SEMI = 6;

    DynamicMusicDetailActivity activity;
    String old_pitch, old_pitch_1;
    /**
     * The current shift in semitones, used to highlight the matching entry in both grids.
     */
    int pitchSemi;
    List<String> semis = new ArrayList<>();

    public TiaoyinDialog(DynamicMusicDetailActivity activity, int themeid, String old_pitch, String old_pitch_1, String new_pitch, int pitchSemi, int pitchSem_1) {
        super(activity, themeid);
        this.activity = activity;
        this.old_pitch = old_pitch;
        this.old_pitch_1 = old_pitch_1;
        this.pitchSemi = pitchSemi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiaoyin_dialog_layout);
        // Builds the labels -6 … -1, 0, +1 … +6, so list position p stands for a shift of p - 6.
        // The 7-column grid shows them in two rows.
        for (int i = -MAX_SEMI; i <= MAX_SEMI; i++) {
            semis.add(semiName(i));
        }
        TiaoyinAdapter semiAdapter = new TiaoyinAdapter(getContext(), semis);
        semiAdapter.setTune(semiName(pitchSemi));
        semiAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(int position, Object t, int type) {
                choose(position - MAX_SEMI);
            }
        });
        TiaoyinNewAdapter keyAdapter = new TiaoyinNewAdapter(getContext(), Arrays.asList(KEY_VALUES));
        // Highlights the key that the current shift lands on.
        keyAdapter.setTune(KEY_VALUES[keyIndex(pitchSemi)]);
        keyAdapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onItemClick(int position, Object t, int type) {
                // 原调到所选调的半音数，取 -5 … +6
                int semi = (position - keyIndex(0) + 12) % 12;
                // From a C base, position 9 (A) gives (9 + 12) % 12 = 9, which is above 6, so the
                // shift is -3. Position 6 keeps +6.
                choose(semi > MAX_SEMI ? semi - 12 : semi);
            }
        });
        RecyclerView semiView = findViewById(R.id.recycler_view);
        semiView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        semiView.setAdapter(semiAdapter);
        RecyclerView keyView = findViewById(R.id.recycler_view_key);
        keyView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        keyView.setAdapter(keyAdapter);
    }

    private static String semiName(int semi) {
        return semi > 0 ? "+" + semi : String.valueOf(semi);
    }

    /**
     * 原调升降 semi 个半音后的调在十二调中的位置；原调不在其中时按 C 调算
     */
    private int keyIndex(int semi) {
        // indexOf returns -1 for an unknown or null name, and max turns that into 0, so the key is
        // counted as C.
        int base = Math.max(0, Arrays.asList(KEY_NAMES).indexOf(old_pitch_1));
        // The double modulo keeps negative shifts in range: base 0 and shift -3 give -3 % 12 = -3,
        // then (-3 + 12) % 12 = 9, which is A.
        return ((base + semi) % 12 + 12) % 12;
    }

    private void choose(int semi) {
        int key = keyIndex(semi);
        activity.pitchSemi = semi;
        activity.new_pitch = KEY_NAMES[key];
        activity.setPitch(semi);
        activity.tv_tiaoyin.setText(getContext().getString(R.string.tiaoy) + " " + KEY_VALUES[key]);
        // 通知前端调号变化，由 MusicServicePlayModule 转为 ZbzMusicEvent
        Intent intent = new Intent(MusicServicePlayModule.diaoAction_2);
        // Limits delivery to this app's own package.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("new_pitch", KEY_NAMES[key]);
        intent.putExtra("old_pitch", old_pitch);
        intent.putExtra("pitch", semi);
        getContext().sendBroadcast(intent);
        dismiss();
    }
}
