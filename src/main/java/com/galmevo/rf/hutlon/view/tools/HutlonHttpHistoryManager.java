package com.galmevo.rf.hutlon.view.tools;

/** The histories kept on the phone. */
public class HutlonHttpHistoryManager {

    /** What the phone keeps of one device's history: how many records, the newest's time. */
    public static class LocalHisSummary {
        public int count;
        public int newestTime;

        public LocalHisSummary(int count, int newestTime) {
            this.count = count;
            this.newestTime = newestTime;
        }
    }
}
