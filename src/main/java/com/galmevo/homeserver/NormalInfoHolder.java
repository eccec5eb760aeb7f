/*
 * Shows one info row with an icon, a title and a subtitle. The nested data class names the layout
 * and holds the three values, and onBindView copies them into the views after the base class's own
 * binding.
 */
package com.galmevo.homeserver;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.common.recycler.BaseHolderData;

/** One fact of a disk: an icon, what it is and its value. */
public class NormalInfoHolder extends BaseHolder<NormalInfoHolder.NormalInfoHolderData> {

    public static class NormalInfoHolderData extends BaseHolderData {
        /**
         * A drawable resource id, passed straight to setImageResource.
         */
        public int mIcRes;
        public String mTitle;
        public String mSubTitle;

        @Override
        public int getLayoutId() {
            return R.layout.item_home_server_info;
        }
    }

    public NormalInfoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(NormalInfoHolderData data, int bindPosition) {
        // Runs the base class's binding before the row's own fields are set.
        super.onBindView(data, bindPosition);
        ((ImageView) findViewById(R.id.img_info_icon)).setImageResource(data.mIcRes);
        ((TextView) findViewById(R.id.txt_info_title)).setText(data.mTitle);
        ((TextView) findViewById(R.id.txt_info_subtitle)).setText(data.mSubTitle);
    }
}
