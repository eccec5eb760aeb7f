/*
 * Each module gets one named Logger, created when the class loads and given its own flag from
 * LoggerConfig. CLib and CLibService share the DEBUG_CLIB flag.
 */
package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;
import com.ixnezo.utils.logger.LoggerConfig;

/** The app's loggers, one per module. */
public class Log {
    public static final Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
    public static final Logger Annotation = new Logger("Annotation", LoggerConfig.DEBUG_ANNOTATION);
    public static final Logger CLib = new Logger("CLib", LoggerConfig.DEBUG_CLIB);
    public static final Logger CLibService = new Logger("CLibService", LoggerConfig.DEBUG_CLIB);
    public static final Logger Comm = new Logger("Comm", LoggerConfig.DEBUG_COMM);
    public static final Logger Dict = new Logger("Dict", LoggerConfig.DEBUG_DICT);
    public static final Logger Http = new Logger("Http", LoggerConfig.DEBUG_HTTP);

    /**
     * Private so the class is only a holder for the constants.
     */
    private Log() {}
}
