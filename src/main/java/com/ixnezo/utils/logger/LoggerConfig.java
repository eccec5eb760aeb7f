/*
 * Holds the process-wide logging switch that each Logger constructor reads, plus constant
 * per-module flags. Only DEBUG_ALL can change, through initLogger, and the change reaches only
 * Logger instances created afterwards.
 */
package com.ixnezo.utils.logger;

public class LoggerConfig {
  /**
   * 总开关
   */
  public static boolean DEBUG_ALL = true;

  public static final boolean WRITEFILE = false;

  /* 模块级开关 */
  public static final boolean DEBUG_ANNOTATION = true;
	public static final boolean DEBUG_COMM      = true;
	public static final boolean DEBUG_USER      = true;
	public static final boolean DEBUG_DEVICE    = true;
	public static final boolean DEBUG_ALARM     = true;
	public static final boolean DEBUG_SCENE     = true;
	public static final boolean DEBUG_EQUIPMENT = true;
	public static final boolean DEBUG_LEARN     = true;
	public static final boolean DEBUG_AREA      = true;
	public static final boolean DEBUG_SKIN      = true;
	public static final boolean DEBUG_BITMAP    = true;
	public static final boolean DEBUG_DICT      = true;
	public static final boolean DEBUG_VIDEO     = true;
	public static final boolean DEBUG_CLIB      = true;
	public static final boolean DEBUG_FILE      = true;
	public static final boolean DEBUG_HTTP      = true;
	public static final boolean DEBUG_ACTIVITY  = true;
	public static final boolean DEBUG_PHONE     = true;
	public static final boolean DEBUG_BIND_PHONE= true;


	/**
	 * This must run before loggers are constructed to affect them, because each Logger keeps the
	 * value it copied at construction.
	 */
	public static void initLogger(boolean open) {
		DEBUG_ALL = open;
	}
}
