/*
 * Inflates its three text views into itself and styles the whole box. setUpData fills the views
 * from one VipProduct, and setProductSelected swaps the background. Choosing one box and clearing
 * the others is left to the caller.
 */
package com.galbevel.buxue.widget.benefit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.buxue.R;
import com.galbevel.buxue.bean.VipProduct;

/**
 * One membership product on the Pro page: name, price and original price; the selected one gets the
 * checked background.
 */
public class ProPriceView extends LinearLayout {

    public ProPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding values are raw pixels.
        setPadding(16, 24, 16, 24);
        View.inflate(context, R.layout.view_pro_price, this);
        // Starts unselected, so the normal background shows before any product is set.
        setProductSelected(false);
    }

    public void setUpData(VipProduct product) {
        ((TextView) findViewById(R.id.ppv_tv_title)).setText(product.getName());
        ((TextView) findViewById(R.id.ppv_tv_price)).setText("¥" + product.getPrice());
        ((TextView) findViewById(R.id.ppv_tv_desc)).setText(product.getOriginal_price() == null ? "" : "原价 ¥" + product.getOriginal_price());
    }

    public void setProductSelected(boolean selected) {
        // Sets the view's selected flag as well as the background, so isSelected reports the same
        // choice.
        setSelected(selected);
        setBackgroundResource(selected ? R.drawable.user_pro_item_checked : R.drawable.user_pro_item_normal);
    }
}
