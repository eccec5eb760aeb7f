package com.ixnezo.customview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.ArrayList;

/**
 * One config row of the custom linkage action editor, bound to a config of the rule item: its
 * title, a tick that takes the config in or out (a prime config is always in), and the value in
 * the form of its kind. A config excluded by another one is shown dimmed and can't be changed.
 */
public abstract class CommView implements View.OnClickListener {
    public View itemRoot;
    protected Context mContext;
    protected LnkgCustomRuleConfigItemExport mConfig;
    protected ArrayList<Long> mSelectSns;
    protected final TextView mTxtTitle;
    protected final TextView mTxtValue;
    private final View mSplit;
    private final ImageView mImgCheck;
    private CallBackInterface mCallBack;

    protected CommView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.cuslink_config_item, null);
        mSplit = itemRoot.findViewById(R.id.view_config_split);
        mImgCheck = itemRoot.findViewById(R.id.img_config_check);
        mTxtTitle = itemRoot.findViewById(R.id.txt_config_title);
        mTxtValue = itemRoot.findViewById(R.id.txt_config_value);
        itemRoot.setOnClickListener(this);
        mImgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable()) {
                    mConfig.checked = !mConfig.checked;
                    notifyChanged();
                }
            }
        });
    }

    /** Rows under several group headers are indented; a line parts a row from the one above. */
    public void setViewIndentSplit(boolean indent, int childPosition) {
        int padding = itemRoot.getResources().getDimensionPixelSize(R.dimen.page_padding);
        itemRoot.setPadding(indent ? 2 * padding : padding, 0, padding, 0);
        mSplit.setVisibility(childPosition > 0 ? View.VISIBLE : View.GONE);
    }

    public void setViewValue(LnkgCustomRuleConfigItemExport config, Context context, CallBackInterface callBack) {
        mConfig = config;
        mContext = context;
        mCallBack = callBack;
        mTxtTitle.setText(config.config_name.title);
        mImgCheck.setVisibility(config.isPrimeConfig ? View.GONE : View.VISIBLE);
        mImgCheck.setImageResource(config.checked ? R.drawable.img_group_dev_select : R.drawable.img_group_dev_unselect);
        itemRoot.setAlpha(isEditable() ? 1f : 0.4f);
    }

    /** "key.arr": the serials of the devices the item is for; the value is shown with them. */
    @SuppressWarnings("unchecked")
    public void setViewExtValue(Bundle bundle) {
        mSelectSns = (ArrayList<Long>) bundle.getSerializable(CommonData.KEY_ARRAY);
        showValue();
    }

    protected boolean isEditable() {
        return mConfig.config_name.mutex_state == LnkgCustomConfigItemExport.MUTEX_STATE_NONE;
    }

    /** Shows the config's value on the row. */
    protected abstract void showValue();

    /** A tap on the row: kinds that are set by a tap override it. */
    @Override
    public void onClick(View v) {
    }

    /** The user changed the config: it counts as the latest choice for the exclusions. */
    protected void notifyChanged() {
        mConfig.modifyConfigItemOrder();
        if (mCallBack != null) {
            mCallBack.onConfigChanged(mConfig);
        }
    }
}
