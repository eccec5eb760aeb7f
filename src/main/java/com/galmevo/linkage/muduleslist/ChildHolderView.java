/*
 * Inflates one row of the linkage lists and keeps its views, including three text buttons that a
 * slid row reveals. initSlideItemWidth labels those buttons for a given rule and returns their
 * combined width, which is how far the row slides to show them. setSlideItemClick sends a tap on
 * any button to the given listener, with the rule, the button's index and its current text.
 */
package com.galmevo.linkage.muduleslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;

/**
 * The views of a rule or template row of the linkage lists, with the buttons a rule row slides
 * out: enable or disable, edit, delete.
 */
public class ChildHolderView {
    public View itemRoot;
    public View llRootView;
    /** Holds the divider line: its left padding indents the line. */
    public View viewBottom;
    public ImageView imgIcon;
    public TextView txtDevName;
    public TextView txtTry;
    public View imgVArrow;
    public TextView txtDevDesc;
    public ImageView img_select;
    /**
     * Index 0 toggles enable, 1 edits and 2 deletes; listeners receive this index as position.
     */
    private final TextView[] slideButtons = new TextView[3];

    public ChildHolderView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.lnk_child_item, null);
        llRootView = itemRoot.findViewById(R.id.ll_lnk_child_main);
        viewBottom = itemRoot.findViewById(R.id.fl_lnk_child_bottom);
        imgIcon = (ImageView) itemRoot.findViewById(R.id.img_lnk_child_icon);
        txtDevName = (TextView) itemRoot.findViewById(R.id.txt_lnk_child_name);
        txtTry = (TextView) itemRoot.findViewById(R.id.txt_lnk_child_try);
        imgVArrow = itemRoot.findViewById(R.id.txt_lnk_child_arrow);
        txtDevDesc = (TextView) itemRoot.findViewById(R.id.txt_lnk_child_desc);
        img_select = (ImageView) itemRoot.findViewById(R.id.img_lnk_child_select);
        slideButtons[0] = (TextView) itemRoot.findViewById(R.id.slide_text1);
        slideButtons[1] = (TextView) itemRoot.findViewById(R.id.slide_text2);
        slideButtons[2] = (TextView) itemRoot.findViewById(R.id.slide_text3);
    }

    /** Labels the buttons for the rule (disable for an enabled one) and gives their width in px. */
    public int initSlideItemWidth(Context context, LnkModuleItem item) {
        // The first button's text follows the rule's current state, so the row must be labelled
        // again whenever enable changes.
        slideButtons[0].setText(item.enable ? R.string.linage_intelligent_safety_off : R.string.linage_intelligent_safety_on);
        slideButtons[1].setText(R.string.common_edit);
        slideButtons[2].setText(R.string.common_del_dev);
        // The first button has its own width and the other two share a second one: with 80 and 60
        // px, the row slides 200 px.
        return context.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1)
                + 2 * context.getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
    }

    public void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<LnkModuleItem> listener,
            final LnkModuleItem item) {
        // With a null listener no button gets a click handler, and handlers set by an earlier call
        // stay in place.
        for (int i = 0; i < slideButtons.length && listener != null; i++) {
            final int index = i;
            // Handlers are replaced on each call, so a recycled row reports the item it now shows.
            slideButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at tap time, so it is the label the button shows then.
                    listener.onItemClick(item, index, slideButtons[index].getText().toString());
                }
            });
        }
    }
}
