package com.tq.impt;

/**
 * Calls into the game engine (libEnvRelay.so).
 */
public class RelayNative {
    public static native void TrySendMsgUserPercentCoversion(int step);

    public static native void SetFullResPackage(int isFull);

    public static native void OnPlayVideoEvent(int event);
}
