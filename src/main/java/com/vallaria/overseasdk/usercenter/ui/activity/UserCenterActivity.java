/*
 * Hosts the account center screen and links the current user to Google, Facebook or Naver
 * accounts. Each bind method fetches the shared login helper for that platform, initializes it
 * with this activity and starts its sign-in. On success, it passes the platform id and token to
 * UserRequestController.bindSocialAccount, and the server reply reaches the caller's
 * OnBindListener through OnRequestListenerForBind. Sign-in failures only show a toast and never
 * reach the caller's listener. onActivityResult relays results only to helpers that a bind method
 * has already created.
 */
package com.vallaria.overseasdk.usercenter.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.overseasdk.platform.facebook.User;
import com.vallaria.overseasdk.platform.google.GoogleLogin;
import com.vallaria.overseasdk.platform.naver.NaverLogin;
import com.vallaria.overseasdk.platform.twitter.TwitterFactory;
import com.vallaria.overseasdk.usercenter.listener.OnBindListener;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.overseasdk.usercenter.ui.fragment.AccountCenterFragment;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.ui.BaseActivity;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

public class UserCenterActivity extends BaseActivity{
	public static final String USER_INFO = "user_info";
	/**
	 * Google and Facebook helpers are kept as fields so onActivityResult can reach them later;
	 * each stays null until its bind method runs.
	 */
	private GoogleLogin mGoogleLogin;
	private FacebookFactory mFacebookLogin;
	private TwitterFactory mTwitterLogin;
	private NaverLogin mNaverLogin;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.findLayoutIdByName(this, "mc_activity_pagecontainer"));
		// The account center fragment is added under this tag into the page container layout set
		// just above.
		addFragment(new AccountCenterFragment(),"account_center_fragment");
	}

	public void bindGoogle(final OnBindListener bindListener){
		mGoogleLogin = GoogleLogin.getInstance();
		// init is called with this activity on every bind, before login starts the sign-in flow.
		mGoogleLogin.init(this);
		mGoogleLogin.login(this, new GoogleLogin.OnGoogleLoginCompleteListener() {
			@Override
			public void onSuccess(GoogleSignInAccount googleSignInAccount) {
				// Google binds send the account id and ID token with type 2, and the reply is
				// routed to the caller's listener.
				UserRequestController.getInstance().bindSocialAccount(UserCenterActivity.this, googleSignInAccount.getId(), googleSignInAccount.getIdToken(), 2, new OnRequestListenerForBind(bindListener));
			}

			@Override
			public void onFail(String error) {
				// The error is logged and a toast is shown, but bindListener is not told, so the
				// caller gets no callback on this path.
				LogUtil.e("google授权登录失败，error = " + error);
				ToastUtils.show(UserCenterActivity.this,ResourceUtil.findStringByName(UserCenterActivity.this,"toast_google_auth_fail"));
			}
		});
	}

	public void bindTwitter(final OnBindListener listener){

	}

	public void bindFb(final OnBindListener bindListener){
		mFacebookLogin = FacebookFactory.getInstance();
		mFacebookLogin.init(this);
		mFacebookLogin.login(this, new FacebookFactory.OnFacebookLoginCompleteListener() {
			@Override
			public void onSuccess(User user) {
				// Facebook binds send the user id and access token with type 1.
				UserRequestController.getInstance().bindSocialAccount(UserCenterActivity.this, user.getId(), user.getAccessToken(), 1, new OnRequestListenerForBind(bindListener));
			}

			@Override
			public void onFail() {
				ToastUtils.show(UserCenterActivity.this, ResourceUtil.findStringByName(UserCenterActivity.this, "toast_fb_auth_fail"));
			}
		});
	}

	public void bindNaver(final OnBindListener bindListener){
		mNaverLogin = NaverLogin.getInstance();
		mNaverLogin.init(this);
		mNaverLogin.login(this, new NaverLogin.OnNaverLoginListener() {
			@Override
			public void onSuccess(String token) {
				// Naver's success callback yields only a token, so the id argument is null and the
				// type is 4.
				UserRequestController.getInstance().bindSocialAccount(UserCenterActivity.this, null, token, 4, new OnRequestListenerForBind(bindListener));
			}

			@Override
			public void onFail(String error) {
				ToastUtils.show(UserCenterActivity.this, ResourceUtil.findStringByName(UserCenterActivity.this, "toast_naver_auth_fail"));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null checks skip helpers that no bind has created; each existing helper is handed
		// every result, whatever its request code.
		if (mGoogleLogin != null){
			mGoogleLogin.handleActivityResult(requestCode, resultCode, data);
		}

		if (mFacebookLogin != null){
			mFacebookLogin.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Adapts the request callback to OnBindListener so that every platform reports its bind
	 * outcome the same way.
	 */
	public class OnRequestListenerForBind implements OnRequestListener{
		private OnBindListener bindListener;

		public OnRequestListenerForBind(OnBindListener bindListener){
			this.bindListener = bindListener;
		}

		@Override
		public void onSuccess(Object object) {
			// A null listener drops the outcome silently.
			if (bindListener != null){
				// String.valueOf turns a null reply into the text "null" rather than passing null
				// on.
				bindListener.onSuccess(String.valueOf(object));
			}
		}

		@Override
		public void onFail(String error) {
			if (bindListener != null){
				bindListener.onFail(error);
			}
		}
	}

}
