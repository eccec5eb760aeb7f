/*
 * Fifth guide page: supplies its picture and text and reports itself as the last page, so its
 * enter button shows.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

/** Page 5 of the guide. */
public class NewFragmentGuide5 extends GuidePageFragment {

    @Override
    protected int getPictureRid() {
        return R.drawable.guide_page_5;
    }

    @Override
    protected int getTextRid() {
        return R.string.guide_page_5;
    }

    @Override
    protected boolean isLastPage() {
        return true;
    }
}
