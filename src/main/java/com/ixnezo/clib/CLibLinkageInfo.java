package com.ixnezo.clib;

/**
 * The linkage account as the library reports it: the logged-in user, the manifests that describe
 * what each device type can do, and the user's homes (communities).
 */
public class CLibLinkageInfo {
    public byte language;
    public String user_name;
    public int[] user_id;
    public int manifest_time;
    public String manifest_url;
    public int custom_manifest_time;
    public String custom_manifest_url;
    public CLibLinkageCommunity[] communities;

    public CLibLinkageInfo() {}
}
