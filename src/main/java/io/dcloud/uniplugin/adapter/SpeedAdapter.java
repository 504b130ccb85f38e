/*
 * Lists playback speed values as tappable text rows and highlights each row whose Float equals the
 * speed set through setSpeed. Taps report only the position to the AdapterListener. The selection
 * changes only when the caller calls setSpeed and then setnotifyDataSetChanged.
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

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.RecyclerViewHolder> {

    private List<Float> dataList = new ArrayList<>();
    /**
     * Null until setSpeed is called, and while it is null no row matches, so none is highlighted.
     */
    private Float speed;
    private AdapterListener adapterListener;
    private final Context context;

    public SpeedAdapter(Context context, List<Float> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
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
        View view = LayoutInflater.from(context).inflate(R.layout.speed_adapter_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        try {
            Float speed = dataList.get(position);
            // Float text keeps at least one decimal place, so 1.5f shows "1.5" and 1.0f shows
            // "1.0".
            holder.tvName.setText(speed+"");
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                       if(adapterListener!=null){
                           // Sends a null list and code 0, so the listener must map the position
                           // back to a speed itself.
                           adapterListener.onItemClick(position,null,0);
                       }
                }
            });

            // Float.equals compares exact values, so a stored 1.5f matches 1.5f but not 1.4999f. A
            // null list entry throws here, and the catch skips styling for that row.
            if(speed.equals(SpeedAdapter.this.speed)){
                holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.jiepai_item_style9));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.c_4A4A4A));
            }else{
                // Both branches reset the background and colour because recycled holders keep
                // earlier styling.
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
