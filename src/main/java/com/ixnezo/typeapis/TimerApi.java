package com.ixnezo.typeapis;

/** The timers of a device, for the timer pages of the types that have them. */
public interface TimerApi {
}
