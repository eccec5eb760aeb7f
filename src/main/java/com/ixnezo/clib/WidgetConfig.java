package com.ixnezo.clib;

/** The home-screen widget's access: its key and the domain of the cloud that answers it. */
public class WidgetConfig {
    public String key;
    public String doname;

    public WidgetConfig() {}
}
