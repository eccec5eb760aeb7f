package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShareDesc;

/** A user a home is shared with. */
public class LinkageCommunityMember {
    int id;
    byte level;
    String desc;

    public LinkageCommunityMember(ClibLnkgShareDesc clib) {
        id = clib.user_id;
        level = clib.level;
        desc = clib.desc;
    }
}
