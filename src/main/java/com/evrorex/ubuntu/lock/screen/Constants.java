package com.evrorex.ubuntu.lock.screen;

public class Constants {

    /**
     * Intent action names, prefixed with the app package to stay unique.
     */
    public static final String ACTION_BARSHOWN = "com.evrorex.ubuntu.lock.screen.ACTION_BARSHOWN";
    public static final String ACTION_BARHIDDEN = "com.evrorex.ubuntu.lock.screen.ACTION_BARHIDDEN";

}
