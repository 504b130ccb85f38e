/*
 * Lists tune names as tappable text rows and highlights the row whose text exactly equals the tune
 * set through setTune. Taps only report the position to the AdapterListener. The highlight moves
 * once the caller calls setTune and then setnotifyDataSetChanged.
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

public class TiaoyinAdapter extends RecyclerView.Adapter<TiaoyinAdapter.RecyclerViewHolder> {

    private List<String> dataList = new ArrayList<>();
    /**
     * Null until setTune is called. equals against null is false, so no row is highlighted then.
     */
    private String tune;
    private String index= "";
    private AdapterListener adapterListener;
    private final Context context;

    public TiaoyinAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;

    }

    public void setTune(String tune) {
        this.tune = tune;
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
        View view = LayoutInflater.from(context).inflate(R.layout.tiaoyin_adapter_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        try {
            String name = dataList.get(position);
            holder.tvName.setText(name);
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    if(adapterListener!=null){
                        // Passes a null list and code 0, so the listener identifies the choice by
                        // position alone.
                        adapterListener.onItemClick(position,null,0);
                    }
                }
            });
            // The comparison is exact and case-sensitive, so "C" and "c" are different tunes. A
            // null list entry throws here, and the catch skips the styling for that row.
            if(name.equals(TiaoyinAdapter.this.tune)){
                holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.jiepai_item_style9));
                holder.tvName.setTextColor(context.getResources().getColor(R.color.c_4A4A4A));

            }else{
                // The unselected style is applied explicitly because a recycled holder keeps the
                // previous row's background and colour.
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
