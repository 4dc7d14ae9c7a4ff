/*
 * Binds one TodayPeople item to a row: the avatar, the name, a gender indicator and a signature.
 * Clicking the row opens the item's link in ActivityWeb. The gender code picks between an
 * unknown-gender label and a male or female icon. A desc of "[]", or one starting with "{", is
 * replaced with a placeholder signature.
 */
package com.galvebex.healthaide.newfitness.getmore.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galvebex.healthaide.Base.ZpAdapter;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.newfitness.getmore.modle.TodayPeople;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TodayPeopleGetMoreAdapter extends ZpAdapter<TodayPeople> {
    public TodayPeopleGetMoreAdapter() {
        super(R.layout.today_people_get_more_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final TodayPeople item) {
        RoundedImageView iv = (RoundedImageView) helper.getView(R.id.item_recyclerview_people);
        String avatar = item.avatar;
        // The image is loaded even when avatar is empty, so a recycled row never keeps an old one.
        ImageLoader.getInstance().displayImage(avatar, iv);
        TextView name = (TextView) helper.getView(R.id.name);
        // A null name is shown as the text "null" rather than throwing.
        name.setText(""+item.name);
        TextView tvUnknownGender = (TextView) helper.getView(R.id.nosex);
        ImageView ivGender = (ImageView) helper.getView(R.id.coach);
        int gender = item.gender;
        // 0 shows the unknown label, 1 shows the male icon and 2 shows the female icon. Any other
        // value matches no case, so both views keep the visibility left by the row's previous
        // item.
        switch (gender) {
            case 0:
                tvUnknownGender.setVisibility(View.VISIBLE);
                ivGender.setVisibility(View.GONE);
                break;
            case 1:
                tvUnknownGender.setVisibility(View.GONE);
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_male));
                break;
            case 2:
                tvUnknownGender.setVisibility(View.GONE);
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_female));
                break;
        }
        TextView message = (TextView) helper.getView(R.id.message);
        // Only "[]" or text starting with "{" gets the placeholder. An empty desc is shown as
        // empty text, and a null desc throws.
        if (item.desc.equals("[]") || item.desc.startsWith("{")){
            message.setText("这个人很勤奋，但是忘了写签名");
        }else {
            message.setText(""+item.desc);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so the click uses the current item's
                // link.
                ActivityWeb.redirectToActivity(context, item.link, "TA的主页");
            }
        });
    }
}
