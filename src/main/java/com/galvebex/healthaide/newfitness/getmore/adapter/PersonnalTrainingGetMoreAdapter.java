/*
 * Binds one PersonnalTraining item to a row: the avatar image, the real name and a description. An
 * empty description is replaced with a fixed placeholder signature. A click on the row opens the
 * item's link in ActivityWeb with a fixed page title.
 */
package com.galvebex.healthaide.newfitness.getmore.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galvebex.healthaide.Base.ZpAdapter;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.newfitness.getmore.modle.PersonnalTraining;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonnalTrainingGetMoreAdapter extends ZpAdapter<PersonnalTraining> {
    public PersonnalTrainingGetMoreAdapter() {
        super(R.layout.personnal_training_get_more_item);
    }
    @Override
    protected void convert(BaseViewHolder helper, final PersonnalTraining item) {
        RoundedImageView iv = (RoundedImageView) helper.getView(R.id.item_recyclerview_people);
        // avatar and desc are both trimmed, so either one being null throws. Both must be non-null
        // strings.
        String avatar = item.avatar;
        // A blank or whitespace-only avatar clears the image instead of loading one.
        if (!avatar.trim().equals("")) {
            ImageLoader.getInstance().displayImage(avatar, iv);
        } else {
            ImageLoader.getInstance().displayImage(null, iv);
        }
        TextView name = (TextView) helper.getView(R.id.name);
        // Concatenating with "" shows a null realname as the text "null" instead of throwing.
        name.setText(""+item.realname);
        TextView message = (TextView) helper.getView(R.id.desc);
        // Only an empty or whitespace-only desc gets the placeholder. Any other value is shown as
        // is.
        if (item.desc.trim().equals("")){
            message.setText("这个人很勤奋，但是忘了写签名");
        }else {
            message.setText(""+item.desc);
        }

        // The listener is replaced on every bind, so a recycled row opens the link of its current
        // item.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityWeb.redirectToActivity(context, item.link, "教练主页");
            }
        });
    }
}
