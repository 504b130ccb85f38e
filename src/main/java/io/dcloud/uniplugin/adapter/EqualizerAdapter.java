/*
 * Shows one vertical slider per equalizer band, with the band name, its value text and a marker
 * image. Band values are strings in SongEqualizer items, mapped onto a 0..30 slider by an offset
 * of 15. Moving a slider rewrites that item in place, hands the whole list to
 * DynamicMusicDetailActivity through setEqualizerList and tells the optional AdapterListener the
 * position. After setDataList, call setnotifyDataSetChanged so the rows redraw.
 */
package io.dcloud.uniplugin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.DynamicMusicDetailActivity;
import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.entity.SongEqualizer;
import io.dcloud.uniplugin.listener.AdapterListener;
import io.dcloud.uniplugin.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.RecyclerViewHolder> {

    private List<SongEqualizer> dataList = new ArrayList<>();
    private AdapterListener adapterListener;
    private final DynamicMusicDetailActivity context;

    public EqualizerAdapter(DynamicMusicDetailActivity context, List<SongEqualizer> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setDataList(List<SongEqualizer> dataList) {
        this.dataList = dataList;
    }

    public List<SongEqualizer> getDataList() {
        return dataList;
    }

    public void setnotifyDataSetChanged() {
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    // 方法1：重写onCreateViewHolder方法，返回一个自定义的ViewHolder
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.equalizer_adapter_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        try {
            SongEqualizer songEqualizer   = dataList.get(position);

            holder.pureVerticalSeekBar.setMax(30);
            int zeroProgress = 15;
            // A value outside -15..15 is clamped by the SeekBar, so the bar cannot show it
            // exactly. A recycled bar's listener still writes to its old row, so it goes first.
            holder.pureVerticalSeekBar.setOnSeekBarChangeListener(null);
            // Maps the string to progress: "-6" gives 9 and "0" gives 15. A non-numeric value
            // throws NumberFormatException, the catch swallows it, and the marker and text steps
            // for that row are skipped.
            holder.pureVerticalSeekBar.setProgress(Integer.parseInt(songEqualizer.getValue()) + zeroProgress);

            holder.pureVerticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the bind mapping: progress 20 gives 5. fromUser is not checked,
                    // so a later programmatic setProgress on this bar also writes back to the
                    // list.
                    int  value = progress - zeroProgress;
                    holder.tv_value.setText(value+"");
                    // Changes the bound item itself, and the list is held by reference, so the
                    // caller's SongEqualizer objects change too.
                    dataList.get(position).setValue(value+"");
                    context.setEqualizerList(dataList);
                    if(adapterListener!=null){
                        // The fixed code 0 carries no value, so the listener reads the new value
                        // from the list at this position.
                        adapterListener.onItemClick(position,dataList,0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Rows 4 and 9 hide the marker. Both branches are set because a recycled holder keeps
            // its last visibility.
            if(position == 4 || position == 9){
                holder.iv_equalizer_markers.setVisibility(View.GONE);
            }else{
                holder.iv_equalizer_markers.setVisibility(View.VISIBLE);
            }
            // Shows the stored string as given, so an out-of-range value still appears in the
            // text.
            holder.tv_value.setText(songEqualizer.getValue());
            holder.tv_name.setText(songEqualizer.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        VerticalSeekBar pureVerticalSeekBar;
        TextView tv_value, tv_name;
        ImageView iv_equalizer_markers;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            pureVerticalSeekBar = itemView.findViewById(R.id.seek_bar);
            iv_equalizer_markers = itemView.findViewById(R.id.iv_equalizer_markers);
            tv_value = itemView.findViewById(R.id.tv_value);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
