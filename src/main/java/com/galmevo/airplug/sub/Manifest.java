/*
 * Holds the custom permission name as a string constant.
 */
package com.galmevo.airplug.sub;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.galmevo.oem.leotec.permission.MIPUSH_RECEIVE";
  }
}
