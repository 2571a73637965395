/*
 * Stand-in for the support library's Palette (com.android.support:palette-v7, which no registry here
 * serves): hands on to the served androidx.palette, which does the same work on the bitmap's pixels.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;

public final class Palette {
    private final androidx.palette.graphics.Palette palette;

    private Palette(androidx.palette.graphics.Palette palette) {
        this.palette = palette;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getVibrantSwatch() {
        androidx.palette.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();
        return swatch == null ? null : new Swatch(swatch.getRgb());
    }

    public static final class Builder {
        private final androidx.palette.graphics.Palette.Builder builder;

        private Builder(Bitmap bitmap) {
            builder = androidx.palette.graphics.Palette.from(bitmap);
        }

        public Palette generate() {
            return new Palette(builder.generate());
        }
    }

    /**
     * Keeps only the RGB value; the real Swatch also gives population and text colours.
     */
    public static final class Swatch {
        private final int rgb;

        private Swatch(int rgb) {
            this.rgb = rgb;
        }

        public int getRgb() {
            return rgb;
        }
    }
}
