package com.ixnezo.clib;

/** What a device reports of its system: its software version, and a home server's disks and Ethernet ports. */
public class SlaveStatInfo {
    public String softVersion;
    public DiskInfo disk_info;
    public EthInfo eth_info;

    public SlaveStatInfo() {}

    /** True when version ("1.0.30") is minVersion or later, part by part; false when unknown. */
    public static boolean isUpperVersion(String minVersion, String version) {
        if (version == null || minVersion == null) {
            return false;
        }
        String[] have = version.trim().split("\\.");
        String[] need = minVersion.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(have.length, need.length); i++) {
                int h = i < have.length ? Integer.parseInt(have[i]) : 0;
                int n = i < need.length ? Integer.parseInt(need[i]) : 0;
                if (h != n) {
                    return h > n;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
