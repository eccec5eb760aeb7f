package com.galmevo.linkage.datas;

/** A member of a home for the screens. */
public class LinkageCommunityMemberExport {
    public int id;
    public byte level;
    public String desc;

    public LinkageCommunityMemberExport(LinkageCommunityMember member) {
        id = member.id;
        level = member.level;
        desc = member.desc;
    }
}
