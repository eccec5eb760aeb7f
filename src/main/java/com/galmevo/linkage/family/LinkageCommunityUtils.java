package com.galmevo.linkage.family;

import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;

/** What the linkage account may do in its homes. */
public class LinkageCommunityUtils {
    /** Member level of a home's super user, its owner. */
    public static final byte LEVEL_SUPER = 0;

    /** Whether the logged-in linkage user is the super user of the active home. */
    public static boolean isSuperInCurCommunity() {
        LinkageManager manager = LinkageManager.getInstance();
        LinkageCommunityMemberExport me = manager.getMemberInfoOfMe(manager.getCurrentCommunityId());
        return me != null && me.level == LEVEL_SUPER;
    }
}
