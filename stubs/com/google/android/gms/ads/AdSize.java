/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the two banner sizes
 * MainActivity chooses from, in dp. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** As wide as the screen (width -1), 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
