/*
 * Shows a payment page in a web view and reports the result to the shared pay listener. The page
 * address comes from the intent extra under URL. BaseWebView hands each result URL to a resolver
 * that reads the text after '?' as the status. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, so TitleEvent posts update the title bar only while it is alive.
 */
package com.vallaria.overseasdk.pay.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.support.bean.TitleEvent;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.ui.BaseActivity;
import com.vallaria.support.ui.BaseWebView;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ResourceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity {

    /**
     * Intent extra key for the page address this activity loads.
     */
    public static final String URL="url";
    private ImageView ivClose;
    private BaseWebView wv;
    private TextView tvTitle;
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.findLayoutIdByName(this, "mc_activity_pay"));
        mUrl=getIntent().getStringExtra(URL);
        EventBus.getDefault().register(this);
        initView();
        initOnclickListener();
    }

    private void initOnclickListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initView() {
        ivClose = findViewById(ResourceUtil.findViewIdByName(this, "iv_close"));
        wv = findViewById(ResourceUtil.findViewIdByName(this, "wv"));
        tvTitle = findViewById(ResourceUtil.findViewIdByName(this, "tv_title"));

        wv.setShowLoading(true);


        wv.setResultResolve(new BaseWebView.ResultResolve() {
            @Override
            public void handle(String url) {

                LogUtil.i("pay result url:"+url);
                // Only URLs with exactly one '?' count. For example, "…/result?1" splits into two
                // parts and reports success, and any other number after '?' reports failure. URLs
                // with no '?' or several are ignored.
                String[] ss=url.split("\\?");

                if(ss.length==2){

                    // With no pay listener registered, the result is dropped.
                    if(ListenerContainer.sOnPayListenter==null)
                        return;

                        if(Integer.valueOf(ss[1])==1){
                            //支付成功
                            ListenerContainer.sOnPayListenter.onSuccess();
                        }else {
                            //支付失败
                            ListenerContainer.sOnPayListenter.onFail();
                        }
                }
            }
        });

        wv.loadUrl(mUrl);
        // Sets whatever title the view has straight after loadUrl; refreshTitle replaces it when a
        // TitleEvent arrives.
        tvTitle.setText(wv.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTitle(TitleEvent titleEvent){
        tvTitle.setText(titleEvent.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops later TitleEvents; the web view is then destroyed and the
        // field cleared.
        EventBus.getDefault().unregister(this);
        wv.destroy();
        wv=null;
    }
}
