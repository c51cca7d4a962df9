/*
 * Builds a loading dialog whose content view shows an image running an animation. Builder.create
 * inflates the layout, starts the animation on the image and sets the cancel rules, then returns
 * the dialog for the caller to show.
 */
package com.vallaria.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.vallaria.support.utils.ResourceUtil;

/**
 * @Description: loading对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onBackPressed() {
        // 点击返回按钮时取消loading
        super.onBackPressed();
    }

    public static class Builder {
        private Context context;
        /**
         * This field holds the image of the most recently created dialog, and each create call
         * overwrites it.
         */
        private ImageView imgV;

        public Builder(Context context){
            this.context = context;
        }

        public LoadingDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);


            // The style, layout, view and animation ids all come from ResourceUtil, given a name
            // string. These names must match the resources packaged with the app.
            LoadingDialog loadingDialog = new LoadingDialog(context, ResourceUtil.findStyleIdByName(context, "dialog_style"));
            View view = inflater.inflate(ResourceUtil.findLayoutIdByName(context, "yoyo_loading_dialog"), null);
            loadingDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imgV = view.findViewById(ResourceUtil.findViewIdByName(context, "yoyo_loading_circle"));

            Animation operatingAnim = AnimationUtils.loadAnimation(context, ResourceUtil.findAnimIdByName(context, "loading_anim"));

            // A linear interpolator keeps the animation at a constant rate instead of the default
            // accelerate-then-decelerate easing.
            operatingAnim.setInterpolator(new LinearInterpolator());

            imgV.clearAnimation();

            //开始动画
            imgV.startAnimation(operatingAnim);

            // A touch outside the dialog does not dismiss it, but setCancelable(true) still lets
            // the back key cancel it.
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.setCancelable(true);

            loadingDialog.setContentView(view);

            return loadingDialog;
        }



    }
}
