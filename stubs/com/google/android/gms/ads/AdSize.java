// Stand-in for the host ad SDK (com.google.android.gms.ads), which no reachable registry serves: only the members this project calls.
package com.google.android.gms.ads;

/** Width and height of a banner, in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Gives plain "320x50" for BANNER; the real class gives "320x50_mb".
        return width + "x" + height;
    }
}
