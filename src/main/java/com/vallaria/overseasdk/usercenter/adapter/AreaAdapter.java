/*
 * Shows a list of AreaCode entries in a RecyclerView, one row per entry, with its num and name in
 * two text views looked up by resource name through ResourceUtil. The constructor keeps a
 * reference to the given list and does not copy it, so that list decides getItemCount and what
 * each row binds. A click listener, once set, is attached to rows as they are bound and receives
 * the row view and the bound position.
 */
package com.vallaria.overseasdk.usercenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.support.utils.ResourceUtil;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

    private Context mContext;
    private List<AreaCode> mAreas;
    private OnItemClickListener onItemClickListener;

    public AreaAdapter(Context context, List<AreaCode> areas) {
        mContext = context;
        mAreas = areas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at runtime, so a layout named mc_area_item_layout must
        // exist in the packaged resources.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.findLayoutIdByName(mContext, "mc_area_item_layout"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTvAreaNum.setText(mAreas.get(position).getNum());
        holder.mTvAreaName.setText(mAreas.get(position).getName());
        //点击监听
        if (null != onItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is passed to the listener as
                    // it is.
                    onItemClickListener.onClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAreas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvAreaNum;
        TextView mTvAreaName;

        ViewHolder(View itemView) {
            super(itemView);
            // Both view ids are resolved by name, so the item layout must define tv_area_num and
            // tv_area_name.
            mTvAreaNum = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_area_num"));
            mTvAreaName = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_area_name"));
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
