package com.ixnezo.clib;

/**
 * State of a 4-in-1 sensor: each detect_* is 0 normal; temperature and humidity 1 too high, 2 too
 * low; noise and CO2 1 too high.
 */
public class RFJd4in1Info {
    public int detect_temp;
    public int detect_humi;
    public int detect_noise;
    public int detect_co2;

    public RFJd4in1Info() {}
}
