package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.view.BaseButton;

/** The views of a group row of the linkage lists. */
public class GroupHolderView {
    public View itemRoot;
    /** The row's tap area. */
    public View linBar;
    public BaseButton btnDevIcon;
    public TextView txvName;
    /** Tells expanded from collapsed by its colour. */
    public ImageView rightImg;
    /** Instead of rightImg on a group that opens a page. */
    public View imgArrow;

    public GroupHolderView(LayoutInflater inflater, Context context) {
        itemRoot = inflater.inflate(R.layout.lnk_group_item, null);
        linBar = itemRoot.findViewById(R.id.lin_lnk_group_bar);
        btnDevIcon = (BaseButton) itemRoot.findViewById(R.id.btn_lnk_group_icon);
        txvName = (TextView) itemRoot.findViewById(R.id.txt_lnk_group_name);
        rightImg = (ImageView) itemRoot.findViewById(R.id.img_lnk_group_expand);
        imgArrow = itemRoot.findViewById(R.id.txt_lnk_group_arrow);
    }
}
