package com.ixnezo.customview;

import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

/** How a config row of the custom linkage editor tells its page that the user changed it. */
public interface CallBackInterface {
    /** The row changed the value or the check of its config. */
    void onConfigChanged(LnkgCustomRuleConfigItemExport config);
}
