/*
 * Shows a vertical list of area codes and reports the entry the user taps. A tap dismisses the
 * dialog, then posts an AreaCodeEvent on the default EventBus. A registered subscriber such as
 * BindPhoneDialog.refreshAreaCode then picks up the choice.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallaria.overseasdk.usercenter.adapter.AreaAdapter;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.AreaCodeEvent;
import com.vallaria.support.utils.ResourceUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AreaCodeDialog extends BaseDialog{
	private RecyclerView rvArea;
	private AreaAdapter areaAdapter;
	private List<AreaCode> mAreaCodes;
	public AreaCodeDialog(@NonNull Context context,List<AreaCode> areaCodes) {
		super(context);
		// This must be set before initDialog runs, because both the adapter and the click handler
		// read this list.
		this.mAreaCodes = areaCodes;
		initDialog(context);
	}

	private void initDialog(Context context){
		setContentView(ResourceUtil.findLayoutIdByName(context,"mc_dialog_select_area"));
		// init must follow setContentView, since it looks up the back view in this layout.
		init(context);
		rvArea = findViewById(ResourceUtil.findViewIdByName(context,"rv_area"));
		rvArea.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
		areaAdapter = new AreaAdapter(context,mAreaCodes);
		rvArea.setAdapter(areaAdapter);
		areaAdapter.setOnItemClickListener(new AreaAdapter.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				dismiss();
				// position indexes the same list the adapter displays, so the event carries
				// exactly the tapped entry.
				EventBus.getDefault().post(new AreaCodeEvent(mAreaCodes.get(position)));
			}
		});
	}
}
