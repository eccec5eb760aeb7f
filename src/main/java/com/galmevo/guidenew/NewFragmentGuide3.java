/*
 * Third guide page: supplies its picture and text resources to the shared guide layout.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

/** Page 3 of the guide. */
public class NewFragmentGuide3 extends GuidePageFragment {

    @Override
    protected int getPictureRid() {
        return R.drawable.guide_page_3;
    }

    @Override
    protected int getTextRid() {
        return R.string.guide_page_3;
    }
}
