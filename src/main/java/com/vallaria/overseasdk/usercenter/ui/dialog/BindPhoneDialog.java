/*
 * Binds a phone number in three steps: pick an area code, request a verification code, then
 * confirm with that code. The area code defaults to the first entry of the constructor's list. It
 * can be changed through AreaCodeDialog, whose AreaCodeEvent reaches refreshAreaCode on the main
 * thread. Each button checks its inputs in order and shows a toast for the first one missing. A
 * successful bind posts a BindPhoneEvent carrying the entered number and dismisses the dialog.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.AreaCodeEvent;
import com.vallaria.overseasdk.usercenter.bean.BindPhoneEvent;
import com.vallaria.overseasdk.usercenter.network.UserRequestController;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener{
	private TextView tvAreaCode;
	private EditText etPhoneNum,etVercode;
	private Button btnConfirm,btnRequest;
	/**
	 * The same list is handed to each AreaCodeDialog opened from here, so picker positions match
	 * these entries.
	 */
	private List<AreaCode> mAreaCodes;
	private AreaCode selectedAreaCode;

	public BindPhoneDialog(@NonNull Context context,List<AreaCode> areaCodes) {
		super(context);
		this.mAreaCodes = areaCodes;
		initDialog(context);
	}

	private void initDialog(Context context){
		setContentView(ResourceUtil.findLayoutIdByName(context,"mc_dialog_bind_phone"));
		init(context);
		tvAreaCode = findViewById(ResourceUtil.findViewIdByName(context,"tv_area_code"));
		tvAreaCode.setOnClickListener(this);
		etPhoneNum = findViewById(ResourceUtil.findViewIdByName(context,"et_phone_num"));
		etVercode = findViewById(ResourceUtil.findViewIdByName(context,"et_vercode"));
		btnRequest = findViewById(ResourceUtil.findViewIdByName(context,"btn_request"));
		btnRequest.setOnClickListener(this);
		btnConfirm = findViewById(ResourceUtil.findViewIdByName(context,"btn_confirm"));
		btnConfirm.setOnClickListener(this);
		// Lets picker selections reach refreshAreaCode. It is unregistered in onDestroy, which runs
		// whenever the dialog closes.
		EventBus.getDefault().register(this);
		// Both requests below read selectedAreaCode. It is set here only when the list has at least
		// one entry; otherwise it is set only by a picker selection.
		if (mAreaCodes != null && mAreaCodes.size() > 0){
			// The label shows getNum, while both requests send getCode of the same entry.
			tvAreaCode.setText(mAreaCodes.get(0).getNum());
			selectedAreaCode = mAreaCodes.get(0);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshAreaCode(AreaCodeEvent areaCodeEvent){
		tvAreaCode.setText(areaCodeEvent.getAreaCode().getNum());
		selectedAreaCode = areaCodeEvent.getAreaCode();
	}

	@Override
	public void onClick(View v) {
		if(v == btnConfirm){
			// Declared final so the success callback can put the number into the posted event.
			final String phoneNum = etPhoneNum.getText().toString();
			if (TextUtils.isEmpty(phoneNum)){
				ToastUtils.show(getContext(),ResourceUtil.findStringByName(getContext(),"toast_phone_num_empty"));
				return;
			}

			String vercode = etVercode.getText().toString();
			if (TextUtils.isEmpty(vercode)){
				ToastUtils.show(getContext(),ResourceUtil.findStringByName(getContext(),"toast_vercode_empty"));
				return;
			}
			if (selectedAreaCode == null){
				ToastUtils.show(getContext(),ResourceUtil.findStringByName(getContext(),"toast_area_code_empty"));
				return;
			}

			// All three checks have passed here, so selectedAreaCode is non-null and both fields
			// hold text.
			UserRequestController.getInstance().bindPhone(getContext(), phoneNum, vercode, selectedAreaCode.getCode(), new OnRequestListener() {
				@Override
				public void onSuccess(Object object) {
					// The event is posted before dismiss, and dismissing stops the dialog, which
					// unregisters it from EventBus.
					EventBus.getDefault().post(new BindPhoneEvent(phoneNum));
					dismiss();
				}

				@Override
				public void onFail(String error) {

				}
			});
		}else if (v == btnRequest) {
			// Requesting a code needs only the phone number and area code; the verification code
			// field is not read.
			String phoneNum = etPhoneNum.getText().toString();
			if (TextUtils.isEmpty(phoneNum)){
				ToastUtils.show(getContext(),ResourceUtil.findStringByName(getContext(),"toast_phone_num_empty"));
				return;
			}
			if (selectedAreaCode == null){
				ToastUtils.show(getContext(),ResourceUtil.findStringByName(getContext(),"toast_area_code_empty"));
				return;
			}

			UserRequestController.getInstance().requestVercode(getContext(), phoneNum, 4, selectedAreaCode.getCode(), new OnRequestListener() {
				@Override
				public void onSuccess(Object object) {

				}

				@Override
				public void onFail(String error) {

				}
			});
		}else if (v == tvAreaCode){
			// Each tap opens a new picker over the same list, and its choice returns through
			// refreshAreaCode.
			new AreaCodeDialog(getContext(),mAreaCodes).show();
		}
	}

	/**
	 * Every way of closing the dialog stops it: the back button, the back key, a tap outside and a
	 * finished bind.
	 */
	@Override
	protected void onStop() {
		onDestroy();
	}

	@Override
	protected void onDestroy() {
		// The isRegistered check makes a second call harmless: the back button calls onDestroy
		// directly and again through the stop that dismiss causes.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
