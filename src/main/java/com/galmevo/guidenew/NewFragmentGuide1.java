/*
 * First guide page: supplies its picture and text resources to the shared guide layout.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

/** Page 1 of the guide. */
public class NewFragmentGuide1 extends GuidePageFragment {

    @Override
    protected int getPictureRid() {
        return R.drawable.guide_page_1;
    }

    @Override
    protected int getTextRid() {
        return R.string.guide_page_1;
    }
}
