/*
 * Lists Order records in a RecyclerView, each row showing payment method, amount, status and order
 * number. Orientation is judged once in the constructor by comparing screen height with width. In
 * portrait, rows alternate between gray and white; otherwise their backgrounds are cleared.
 * setPortrait can override that choice, but only rows bound after the change pick it up.
 */
package com.vallaria.overseasdk.usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SystemUtils;

import java.util.List;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {

    private Context mContext;
    private List<Order> mOrders;
    /**
     * True when the screen was taller than wide at construction. A square screen, such as 1080 by
     * 1080, counts as landscape because the test is strictly greater.
     */
    private boolean isPortrait;

    public BillAdapter(Context context, List<Order> orders) {
        mContext = context;
        mOrders = orders;
        // Sizes are sampled only here, so turning the device while the adapter exists does not
        // change isPortrait unless setPortrait is called.
        int height = SystemUtils.getScreenHeightSize(context);
        int width = SystemUtils.getScreenWidthSize(context);
        if (height > width) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up at runtime by the name mc_bill_item_layout.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.findLayoutIdByName(mContext, "mc_bill_item_layout"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All four texts are set again on every bind, so a recycled holder never shows a previous
        // order's values.
        Order order = mOrders.get(position);
        holder.mTvPayment.setText(order.getPaymentMethod());
        holder.mTvAmount.setText(order.getRechargeAmount());
        holder.mTvStatus.setText(order.getPaymentStatus());
        holder.mTvBillNum.setText(order.getOrderNum());
        // Odd positions get gray and even ones white, e.g. rows 0, 1, 2 are white, gray, white.
        // Both branches set a background so a recycled row never keeps the other colour. In
        // landscape the background is cleared, so a row recycled from portrait loses its colour.
        if (isPortrait) {//竖屏时,隔条间隔背景颜色
            if (position % 2 != 0) {
                holder.itemView.setBackgroundResource(ResourceUtil.findColorIdByName(mContext, "mc_light_gray"));//背景灰色
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
        } else {
            holder.itemView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the constructor's list directly, so changes to that list need a notify call
        // before the view shows them.
        return mOrders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvPayment;
        TextView mTvAmount;
        TextView mTvStatus;
        TextView mTvBillNum;

        ViewHolder(View itemView) {
            super(itemView);
            // Each id is resolved by name, so the item layout must define tv_payment, tv_amount,
            // tv_status and tv_bill_num.
            mTvPayment = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_payment"));
            mTvAmount = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_amount"));
            mTvStatus = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_status"));
            mTvBillNum = itemView.findViewById(ResourceUtil.findViewIdByName(mContext, "tv_bill_num"));
        }
    }
}
