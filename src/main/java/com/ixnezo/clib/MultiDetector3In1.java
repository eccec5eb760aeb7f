package com.ixnezo.clib;

/** State of a 3-in-1 detector: CO, smoke and gas detected, and a fault of its sensors. */
public class MultiDetector3In1 {
    public boolean detect_co;
    public boolean detect_smoke;
    public boolean detect_gas;
    public boolean detect_fault;

    public MultiDetector3In1() {}

    public boolean isAlarm() {
        return detect_co || detect_smoke || detect_gas;
    }

    public boolean isFault() {
        return detect_fault;
    }
}
