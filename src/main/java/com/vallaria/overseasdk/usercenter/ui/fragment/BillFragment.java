/*
 * Lists the user's orders page by page in a vertical RecyclerView and loads the next page when a
 * scroll stops at the last item. initDatas reads UserInfo from the activity intent, sets the page
 * size from the screen's shape and requests the first page. Each successful response appends its
 * orders, notifies the adapter and advances curIndex. Loading stops once curIndex reaches the
 * total the server reports, or after a response arrives with no data.
 */
package com.vallaria.overseasdk.usercenter.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.adapter.BillAdapter;
import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.overseasdk.usercenter.bean.OrderManager;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.ui.BaseFragment;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单界面
 * 使用RecyclerView 实现加载更多
 */
public class BillFragment extends BaseFragment {
    private ImageView ivBack;
    private TextView tvUserId;
    private UserInfo mUserInfo;
    private RecyclerView rv;
    private BillAdapter mBillAdapter;
    /**
     * curIndex is both the offset of the next page and the number of orders loaded so far. pageSize
     * is set in initDatas.
     */
    private int curIndex = 0;
    private int pageSize = 10;
    private List<Order> orders = new ArrayList<>();
    /**
     * Total order count from the latest response. It stays 0 until the first page arrives, which
     * keeps the end check in onLoadMore from stopping the first request.
     */
    private int orderSum;
    private boolean noMoreOrders = false;

    @Override
    protected int getContentViewId() {
        return ResourceUtil.findLayoutIdByName(mContext, "mc_fragment_bill");
    }

    @Override
    protected void initViews() {
        ivBack = (ImageView) findView("iv_back");
        tvUserId = (TextView) findView("tv_user_id");
        tvUserId.setText(mUserInfo.getAccountId());

        rv = (RecyclerView) findView("rv");
        rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBillAdapter = new BillAdapter(getContext(), orders);
        rv.setAdapter(mBillAdapter);

        // 在滚动状态改变的方法中实现加载更多
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end check runs only when scrolling settles. The child-count test skips an
                // empty list, and lastVisiblePosition >= itemCount - 1 means the last item is on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 最后一个可见的itemPosition
                    RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                    int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    LogUtil.i("lastVisiblePosition = " + lastVisiblePosition + " ,layoutManager.getChildCount()=" + layoutManager.getChildCount() + " ,layoutManager.getItemCount() =" + layoutManager.getItemCount());
                    // 判断是否滚动到底部
                    if (layoutManager.getChildCount() > 0 && lastVisiblePosition >= layoutManager.getItemCount() - 1) {
                        //加载更多
                        onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mUserInfo = (UserInfo) bundle.get("user_info");
        }
        int screenHeight = SystemUtils.getScreenHeightSize(getContext());
        int screenWidth = SystemUtils.getScreenWidthSize(getContext());
        // A screen taller than it is wide loads 20 per page, and any other shape loads 10; for
        // example, 1080x1920 gives 20.
        if (screenHeight > screenWidth) {
            pageSize = 20;
        } else {
            pageSize = 10;
        }
        onLoadMore();
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finishFragment();
        }
    }

    private void onLoadMore() {
        // Example with pageSize 20 and a total of 45: responses of 20, 20 and 5 orders move
        // curIndex to 20, 40 and 45. After that, orderSum == curIndex blocks further requests.
        if (orderSum > 0 && orderSum == curIndex) {
            return;
        }
        if (noMoreOrders) {
            return;
        }
        // 请求数据
        UserRequestController.getInstance().requestOrderList(mContext, curIndex, pageSize, new OnRequestListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    OrderManager manager = (OrderManager) data;
                    orderSum = manager.getSum();
                    orders.addAll(manager.getOrders());
                    // The notified range starts at the old curIndex, so curIndex is advanced only
                    // after this call.
                    mBillAdapter.notifyItemRangeChanged(curIndex, manager.getOrders().size());
                    curIndex += manager.getOrders().size();
                } else {
                    // A null payload marks the end of the list, and from then on onLoadMore sends
                    // no more requests for this fragment instance.
                    noMoreOrders = true;
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }
}
