/*
 * Wraps android.util.Log behind a fixed tag and a per-instance on/off flag, and prefixes each
 * message with the caller's file, method and line. The flag is fixed in the constructor from
 * LoggerConfig.DEBUG_ALL and the caller's own switch. Each level method checks it and passes
 * buildMessage output to Log, and dump formats a byte array as hex before logging it at debug
 * level.
 */
package com.ixnezo.utils.logger;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * 日志输出工具
 */
public class Logger {

  /**
   * 总开关，默认打开
   */
  private boolean DEBUG = true;

  private String TAG;

  private SimpleDateFormat dateFormat = null;

  private FileOutputStream fileOutputStream = null;

  public Logger(String tag, boolean debugOn) {
    TAG = tag;
    // The global switch is copied once here, so a later LoggerConfig.initLogger call does not
    // change loggers that already exist.
    DEBUG = LoggerConfig.DEBUG_ALL && debugOn;
  }

  protected String buildMessage(String msg) {
    // On Android's stack layout, index 4 is the code that called the public level method (or
    // dump). Calling buildMessage through one more layer would shift this and report the wrong
    // location.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
    String fileName = caller.getFileName().replace(".java", "");
    String methodName = caller.getMethodName();
    int lineNumber = caller.getLineNumber();
    StringBuilder sb = new StringBuilder();
    sb.append(fileName).append(".").append(methodName).append("(").append(lineNumber).append("):").append(msg);
    return sb.toString();
  }

  public void d(String msg) {
    if (DEBUG) {
      android.util.Log.d(TAG, buildMessage(msg));
    }
  }

  public void d(String msg, Throwable tr) {
    if (DEBUG) {
      android.util.Log.d(TAG, buildMessage(msg), tr);
    }
  }

  public void e(String msg) {
    if (DEBUG) {
      android.util.Log.e(TAG, buildMessage(msg));
    }
  }

  public void e(String msg, Throwable tr) {
    if (DEBUG) {
      android.util.Log.e(TAG, buildMessage(msg), tr);
    }
  }

  public void i(String msg) {
    if (DEBUG) {
      android.util.Log.i(TAG, buildMessage(msg));
    }
  }

  public void i(String msg, Throwable tr) {
    if (DEBUG) {
      android.util.Log.i(TAG, buildMessage(msg), tr);
    }
  }

  public void v(String msg) {
    if (DEBUG) {
      android.util.Log.v(TAG, buildMessage(msg));
    }
  }

  public void v(String msg, Throwable tr) {
    if (DEBUG) {
      android.util.Log.v(TAG, buildMessage(msg), tr);
    }
  }

  public void w(String msg) {
    if (DEBUG) {
      android.util.Log.w(TAG, buildMessage(msg));
    }
  }

  public void w(String msg, Throwable tr) {
    if (DEBUG) {
      android.util.Log.w(TAG, buildMessage(msg), tr);
    }
  }

  public void w(Throwable tr) {
    if (DEBUG) {
      android.util.Log.w(TAG, buildMessage(""), tr);
    }
  }

  public void dump(String prefix, byte[] buffer) {
    if (DEBUG) {
      prefix = TextUtils.isEmpty(prefix) ? "" : prefix;
      StringBuilder builder = new StringBuilder(prefix);
      int i = 1;
      for (byte data : buffer) {
        // Masking gives 0..255, so a negative byte prints as two hex digits: -1 becomes ff, and 10
        // becomes 0a through the zero padding below.
        int value = data & 0xff;
        if(value < 16) {
          builder.append("0");
        }
        builder.append(Integer.toHexString(value)).append(" ");
        // Because i starts at 1, a newline follows every eighth byte.
        if(i % 8 == 0) {
          builder.append("\n");
        }
        i++;
      }
      android.util.Log.d(TAG, buildMessage(builder.toString()));
    }
  }
}
