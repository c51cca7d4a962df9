/*
 * Offers Google, Facebook and Naver buttons that bind a social account through the hosting
 * UserCenterActivity. On success, each button's listener posts a BindSocialEvent tagged with the
 * platform name and the returned id, then dismisses the dialog. A failure shows the error as a
 * toast and leaves the dialog open. The Naver button is hidden when no client id is configured.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.vallaria.overseasdk.usercenter.bean.BindSocialEvent;
import com.vallaria.overseasdk.usercenter.listener.OnBindListener;
import com.vallaria.overseasdk.usercenter.ui.activity.UserCenterActivity;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class BindSocialDialog extends BaseDialog{
	private Button btnNaver;
	/**
	 * act must be a UserCenterActivity, since every button handler casts it to one.
	 */
	public BindSocialDialog(@NonNull final Activity act) {
		super(act);
		initDialog(act);
	}

	private void initDialog(final Activity act){
		setContentView(ResourceUtil.findLayoutIdByName(act, "mc_dialog_bind_social_account"));
		init(act);
		btnNaver = findViewById(ResourceUtil.findViewIdByName(act,"btn_naver"));
		// Hidden only when both the string resource and the manifest meta-data naver_clientId are
		// empty; either one alone keeps the button visible.
		if (TextUtils.isEmpty(ResourceUtil.findStringByName(act,"naver_clientId")) && TextUtils.isEmpty(MetadataUtil.getStringMeta(act, "naver_clientId"))){
			btnNaver.setVisibility(View.GONE);
		} else {
			btnNaver.setVisibility(View.VISIBLE);
		}
		findViewById(ResourceUtil.findViewIdByName(act,"btn_google")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UserCenterActivity)act).bindGoogle(new OnBindListener() {
					@Override
					public void onSuccess(String id) {
						// Example: a reply id of 123 posts the text GOOGLE:123.
						EventBus.getDefault().post(new BindSocialEvent("GOOGLE:" + id));
						dismiss();
					}

					@Override
					public void onFail(String error) {
						// error is the bind request's failure text; sign-in failures never arrive
						// here, since UserCenterActivity toasts them itself.
						ToastUtils.show(act,error);
					}
				});
			}
		});

		findViewById(ResourceUtil.findViewIdByName(act,"btn_fb")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UserCenterActivity)act).bindFb(new OnBindListener() {
					@Override
					public void onSuccess(String id) {
						EventBus.getDefault().post(new BindSocialEvent("FACEBOOK:" + id));
						dismiss();
					}

					@Override
					public void onFail(String error) {
						ToastUtils.show(act,error);
					}
				});
			}
		});

		// The listener is set even when the button is hidden, but a view set to GONE receives no
		// taps.
		btnNaver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UserCenterActivity)act).bindNaver(new OnBindListener() {
					@Override
					public void onSuccess(String id) {
						EventBus.getDefault().post(new BindSocialEvent("NAVER:" + id));
						dismiss();
					}

					@Override
					public void onFail(String error) {
						ToastUtils.show(act, error);
					}
				});
			}
		});
	}
}
