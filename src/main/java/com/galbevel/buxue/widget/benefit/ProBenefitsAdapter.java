/*
 * Fills a banner carousel of pro-plan benefit pages, each keyed by a string. onCreateHolder
 * inflates one page and finds its image, title and description views. onBindView turns the key
 * "ad" or "more" into an image, title and description text, and does nothing for any other key.
 * Each step checks for a null holder or view, so a missing view skips its own update without
 * failing.
 */
package com.galbevel.buxue.widget.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.buxue.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ProBenefitsAdapter extends BannerAdapter<String, ProBenefitsAdapter.ProViewHolder> {
    public ProBenefitsAdapter(ArrayList<String> datas) {
        super(datas);
    }

    @Override
    public void onBindView(ProViewHolder holder, String data, int position, int size) {
        TextView textView;
        // The ad-free text is the default description, and the "more" branch replaces it before
        // the shared setText at the end.
        String desc = "使用无广告的应用";
        TextView descTv = null;
        if (Intrinsics.areEqual("ad", data)) {
            ImageView image = holder != null ? holder.getImage() : null;
            if (image != null) {
                image.setImageResource(R.drawable.pro_no_ad);
            }
            TextView titleTv = holder != null ? holder.getTitleTv() : null;
            if (titleTv != null) {
                titleTv.setText("无广告");
            }
            if (holder != null) {
                descTv = holder.getDescTv();
            }
            // With no description view the method returns early, but the image and title set above
            // are kept.
            if (descTv == null) {
                return;
            }
            textView = descTv;
        } else if (Intrinsics.areEqual("more", data)) {
            ImageView image = holder != null ? holder.getImage() : null;
            if (image != null) {
                image.setImageResource(R.drawable.pro_love_coding);
            }
            TextView titleTv = holder != null ? holder.getTitleTv() : null;
            if (titleTv != null) {
                titleTv.setText("来自开发人员的致谢");
            }
            if (holder != null) {
                descTv = holder.getDescTv();
            }
            if (descTv == null) {
                return;
            }
            desc = "你的支持能帮助我们会开发更好的功能，提供更好的服务";
            textView = descTv;
        } else {
            // Unknown keys return without touching any view, so a recycled holder keeps whatever
            // it showed before.
            return;
        }
        textView.setText(desc);
    }

    @Override
    public ProViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        // Throws at once if the parent is null, before it is used for the context and the inflate.
        Intrinsics.checkNotNull(viewGroup);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pro_benefits, viewGroup, false);
        return new ProViewHolder(view);
    }

    /**
     * Holds the page's three views found by id; the setters let callers replace them, and
     * onBindView reads them through the getters.
     */
    public static final class ProViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView titleTv;
        private TextView descTv;

        public ProViewHolder(View view){
            super(view);
            image = (ImageView) view.findViewById(R.id.pbi_iv);
            titleTv = (TextView) view.findViewById(R.id.pbi_title_tv);
            descTv = (TextView) view.findViewById(R.id.pbi_desc_tv);
        }

        public final TextView getDescTv() {
            return this.descTv;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitleTv() {
            return this.titleTv;
        }

        public final void setDescTv(TextView textView) {
            this.descTv = textView;
        }

        public final void setImage(ImageView imageView) {
            this.image = imageView;
        }

        public final void setTitleTv(TextView textView) {
            this.titleTv = textView;
        }
    }
}
