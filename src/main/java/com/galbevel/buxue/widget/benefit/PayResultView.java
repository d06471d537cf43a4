/*
 * A nearly opaque white panel that three calls take through a payment. onLoading spins the icon
 * and hides the close link. onSuccess or onFail then stops the spin, sets the result text and
 * shows the link, whose tap only hides the panel. Showing the panel again is left to the caller.
 */
package com.galbevel.buxue.widget.benefit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Covers the Pro page while paying, then shows the result: the new expiry (seconds) or the failure.
 */
public class PayResultView extends LinearLayout {

    private final ImageView stateImage;
    private final TextView stateText;
    private final TextView closeText;

    public PayResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Alpha 0xF2 (242 of 255) lets the page underneath show through faintly.
        setBackgroundColor(0xF2FFFFFF);
        // Being clickable, the panel takes the taps so the page under it gets none.
        setClickable(true);
        View.inflate(context, R.layout.view_pay_result, this);
        stateImage = findViewById(R.id.prv_iv_state);
        stateText = findViewById(R.id.prv_tv_state);
        closeText = findViewById(R.id.prv_tv_close);
        closeText.setOnClickListener(it -> setVisibility(GONE));
    }

    public void onLoading() {
        stateImage.setImageResource(R.drawable.icon_loading);
        stateImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading));
        stateText.setText("支付中...");
        closeText.setVisibility(GONE);
    }

    public void onSuccess(long time) {
        // Without this, the rotation started in onLoading would keep spinning the result icon.
        stateImage.clearAnimation();
        stateImage.setImageResource(R.drawable.pay_wx_img);
        // time is in seconds since the epoch, hence the ×1000 for Date; the date is formatted in
        // the device's default time zone.
        stateText.setText("支付成功\n会员有效期至 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000)));
        closeText.setVisibility(VISIBLE);
    }

    public void onFail(String msg) {
        stateImage.clearAnimation();
        stateImage.setImageResource(R.drawable.bg_unlock_btn_loading);
        // A null message shows only the headline line.
        stateText.setText(msg == null ? "支付失败" : "支付失败\n" + msg);
        closeText.setVisibility(VISIBLE);
    }
}
