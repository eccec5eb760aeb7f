/*
 * Turns a CustomKeyHolderData into one grid cell: the constructor looks up the three views once,
 * and onBindView shows either the add icon alone or the key's name with its optional description.
 */
package com.galmevo.rf.irt.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.common.recycler.BaseHolderData;

/** A cell of the IR remote's key grid: the key's name and, when not learned, that it is not; or the add item. */
public class CustomKeyHolder extends BaseHolder<CustomKeyHolder.CustomKeyHolderData> {

    public static class CustomKeyHolderData extends BaseHolderData {
        public boolean isAddItem;
        public String title;
        public String desc;
        public boolean isLearned;

        @Override
        public int getLayoutId() {
            // The add item and the key cells use this same layout, and onBindView switches views
            // on and off inside it.
            return R.layout.liststyle_irt_custom_key;
        }
    }

    private final TextView title;
    private final TextView desc;
    private final ImageView add;

    public CustomKeyHolder(View itemView) {
        super(itemView);
        title = findViewById(R.id.irt_key_title);
        desc = findViewById(R.id.irt_key_desc);
        add = findViewById(R.id.irt_key_add);
    }

    @Override
    public void onBindView(CustomKeyHolderData data, int bindPosition) {
        super.onBindView(data, bindPosition);
        // Texts are set even on views hidden here, so a reused cell does not keep an older key's
        // text; a key that is not learned has its name drawn at half opacity.
        add.setVisibility(data.isAddItem ? View.VISIBLE : View.GONE);
        title.setVisibility(data.isAddItem ? View.GONE : View.VISIBLE);
        desc.setVisibility(data.isAddItem || TextUtils.isEmpty(data.desc) ? View.GONE : View.VISIBLE);
        title.setText(data.title);
        desc.setText(data.desc);
        title.setAlpha(data.isLearned ? 1f : 0.5f);
    }
}
