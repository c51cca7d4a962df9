/*
 * Base for the user center dialogs: applies the dialog_parent style and density scaling. Its init
 * wires a back view that dismisses the dialog and then calls the overridable onDestroy hook.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

public class BaseDialog extends Dialog{
	public BaseDialog(@NonNull Context context) {
		super(context,ResourceUtil.findStyleIdByName(context, "dialog_parent"));
		try {
			// The cast needs an Activity context; any other context throws, and the exception is
			// only printed, so the dialog opens unscaled.
			AutoUtils.setAutoDensity((Activity) context);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Call after setContentView, since iv_back is looked up in the layout already set.
	 */
	protected void init(Context context){
		findViewById(ResourceUtil.findViewIdByName(context, "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onDestroy();
			}
		});
	}

	protected void onDestroy(){

	}
}
