/*
 * Shows the account center screen: the account id, the SDK version, the bind-reward tip, and
 * whether a social account and a phone number are bound. All of this is read from the UserInfo
 * carried in the host activity's intent. initDatas loads that UserInfo, and initViews binds the
 * views and calls showData to choose which view of each bound/unbound pair is visible. Tapping an
 * unbound view opens a bind dialog. EventBus events posted after a successful bind update the same
 * view pairs without reloading UserInfo. The bill button pushes BillFragment, and sign-out logs
 * out through McSdk before closing the activity.
 */
package com.vallaria.overseasdk.usercenter.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.overseasdk.common.constants.SDKVersion;
import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.usercenter.bean.BindPhoneEvent;
import com.vallaria.overseasdk.usercenter.bean.BindSocialEvent;
import com.vallaria.overseasdk.usercenter.bean.UserInfo;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindPhoneDialog;
import com.vallaria.overseasdk.usercenter.ui.dialog.BindSocialDialog;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.ui.BaseFragment;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCenterFragment extends BaseFragment {

    /**
     * Social and phone each have a bound/unbound pair; showData and the two event handlers always
     * change both views of a pair together, so only one of them shows.
     */
    private TextView tvAccountId, tvUnboundSocial, tvBoundSocial, tvUnboundPhone, tvBoundPhone, tvVersion, tvBindTips;
    private Button btnBill, btnSignOut;
    private ImageView ivClose;
    private UserInfo mUserInfo;

    @Override
    protected int getContentViewId() {
        return ResourceUtil.findLayoutIdByName(mContext, "mc_fragment_account_center");
    }

    @Override
    protected void initViews() {
        ivClose = (ImageView) findView("iv_close");
        tvAccountId = (TextView) findView("tv_account_id");
        tvUnboundSocial = (TextView) findView("tv_unbound_social");
        tvBoundSocial = (TextView) findView("tv_bound_social");
        tvUnboundPhone = (TextView) findView("tv_unbound_phone");
        tvBoundPhone = (TextView) findView("tv_bound_phone");
        tvVersion = (TextView) findView("tv_version");
        btnBill = (Button) findView("btn_bill");
        btnSignOut = (Button) findView("btn_sign_out");

        tvBindTips = (TextView) findView("tv_bind_tips");
        // Reads mUserInfo, which initDatas fills from the "user_info" intent extra; without it
        // the view keeps its layout default, as in showData.
        if (mUserInfo != null) {
            tvBindTips.setText(mUserInfo.getBindRewardMsg());
        }

        tvVersion.setText("v" + SDKVersion.VERSION);

        showData();
    }

    /**
     * Fills the account id and both bound/unbound pairs from mUserInfo, and does nothing when it
     * is null. An empty or null third-party name counts as unbound whatever tpType holds, and an
     * empty or null phone does the same.
     */
    private void showData() {
        if (mUserInfo != null) {
            tvAccountId.setText(mUserInfo.getAccountId());

            // 如果未绑定社交账号
            if (TextUtils.isEmpty(mUserInfo.getTpName())) {
                tvBoundSocial.setVisibility(View.GONE);
                tvUnboundSocial.setVisibility(View.VISIBLE);
            } else {
                tvBoundSocial.setVisibility(View.VISIBLE);
                tvUnboundSocial.setVisibility(View.GONE);

                // tpType picks the label prefix: 1 Facebook, 2 Google, 3 Twitter, 4 Naver, so type
                // 2 with name "Ann" shows "GOOGLE:Ann". Any other value is only logged, and the
                // bound view stays visible with its layout text.
                switch (mUserInfo.getTpType()) {
                    case 1:
                        tvBoundSocial.setText("FACEBOOK:" + mUserInfo.getTpName());
                        break;

                    case 2:
                        tvBoundSocial.setText("GOOGLE:" + mUserInfo.getTpName());
                        break;

                    case 3:
                        tvBoundSocial.setText("TWITTER:" + mUserInfo.getTpName());
                        break;

                    case 4:
                        tvBoundSocial.setText("NAVER:" + mUserInfo.getTpName());
                        break;

                    default:
                        LogUtil.e("无法识别的绑定类型：" + mUserInfo.getTpType());
                        break;
                }
            }

            // 如果未绑定手机
            if (TextUtils.isEmpty(mUserInfo.getPhone())) {
                tvBoundPhone.setVisibility(View.GONE);
                tvUnboundPhone.setVisibility(View.VISIBLE);
            } else {
                tvBoundPhone.setVisibility(View.VISIBLE);
                tvUnboundPhone.setVisibility(View.GONE);
                tvBoundPhone.setText(mUserInfo.getPhone());
            }
        }
    }

    @Override
    protected void initDatas() {
        // Reads the extras of the hosting activity's intent, so this fragment depends on the
        // activity having been started with a UserInfo under "user_info". A missing key leaves
        // mUserInfo null, and a value of another type fails the cast.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mUserInfo = (UserInfo) bundle.get("user_info");
        }
    }

    /**
     * 绑定社交账号成功后，刷新数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSocialData(BindSocialEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the views can be changed
        // directly. The event text is shown as-is, without the platform prefix that showData adds.
        tvUnboundSocial.setVisibility(View.GONE);
        tvBoundSocial.setVisibility(View.VISIBLE);
        tvBoundSocial.setText(event.getMessage());
    }

    /**
     * 绑定手机成功后，刷新数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPhoneData(BindPhoneEvent event) {
        // The phone pair is switched the same way, and the event message replaces the number text
        // set by showData.
        tvUnboundPhone.setVisibility(View.GONE);
        tvBoundPhone.setVisibility(View.VISIBLE);
        tvBoundPhone.setText(event.getMessage());
    }

    @Override
    protected void initListeners() {
        // Only the unbound views are registered among the two pairs, so only they open bind
        // dialogs. The fragment is the single listener, and onClick tells the sources apart.
        btnBill.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        tvUnboundSocial.setOnClickListener(this);
        tvUnboundPhone.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initViews, and a view that
        // matches none of them is ignored.
        if (v == btnBill) {
            BillFragment fragment = new BillFragment();
            // Pushed with the tag "bill_fragment". BillFragment reads its own UserInfo from the
            // same intent extras.
            startFragment(fragment, "bill_fragment");
        } else if (v == btnSignOut) {
            // 注销用户
            McSdk.getInstance().logout(getActivity());
            // 关闭 Activity
            finishActivity();
        } else if (v == tvUnboundPhone) {
            // The phone dialog needs the area-code list, so it is built only after requestAreaCode
            // succeeds with non-null data. A null result shows nothing, and a failure shows a
            // toast.
            UserRequestController.getInstance().requestAreaCode(getContext(), new OnRequestListener() {
                @Override
                public void onSuccess(Object data) {
                    if (data != null) {
                        List list = (List) data;
                        BindPhoneDialog mDialog = new BindPhoneDialog(getActivity(), list);
                        mDialog.show();
                    }
                }

                @Override
                public void onFail(String msg) {
                    ToastUtils.show(getContext(), "fail to get phone regions,try again.");
                }
            });
        } else if (v == tvUnboundSocial) {
            BindSocialDialog mDialog = new BindSocialDialog(getActivity());
            mDialog.show();
        } else if (v == ivClose) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy set the span during which the two
        // @Subscribe handlers receive bind events.
        super.onCreate(savedInstanceState);
        // 注册 EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册 EventBus
        EventBus.getDefault().unregister(this);
    }

}
