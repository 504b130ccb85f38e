/*
 * Lists sound names as tappable text rows and highlights the row whose position equals the index
 * set through setSongSound. A tap only reports its position to the AdapterListener, and the
 * adapter never changes its own selection. To move the highlight, the caller must call
 * setSongSound and then setnotifyDataSetChanged.
 */
package io.dcloud.uniplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.listener.AdapterListener;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.RecyclerViewHolder> {

    private List<String> dataList = new ArrayList<>();
    /**
     * -1 matches no position, so no row is highlighted until setSongSound is called.
     */
    private int soundIndex  = -1;
    private AdapterListener adapterListener;
    private final Context context;

    public SoundAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setSongSound(int soundIndex) {
        this.soundIndex = soundIndex;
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
        View view = LayoutInflater.from(context).inflate(R.layout.sound_adapter_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        try {
            String name = dataList.get(position);
            // Appending an empty string turns a null entry into the text "null" instead of
            // failing.
            holder.tvName.setText(name+"");
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    if(adapterListener!=null){
                        // Sends a null list and code 0, so the listener gets only the position.
                        adapterListener.onItemClick(position,null,0);
                    }
                }
            });

            // Both branches set the background and text colour because a recycled holder keeps the
            // styling of the row it showed before.
            if(position == soundIndex){
                holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.jiepai_item_style9));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.c_4A4A4A));
            }else{
                holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.jiepai_item_style9_1));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.c_979797));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
