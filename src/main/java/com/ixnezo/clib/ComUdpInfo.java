package com.ixnezo.clib;

/** What a Wi-Fi device reports of itself: its state (device_info) and its network settings. */
public class ComUdpInfo {
    /** The device's state, of the class its type uses (SbtThermostat, RFDevGwInfo, ...). */
    public Object device_info;
    public boolean is_support_ap_config;
    public CommApConfig ap_config;
    public boolean is_support_dev_wifi_state;
    public boolean is_support_dhcp_server;
    public boolean is_support_wan_config;
    public CommWanConfig wan_config;
    public boolean support_lanusers_manage;
    public LanUserManageInfo lum_info;
    public boolean repeat_onoff;

    public ComUdpInfo() {}
}
