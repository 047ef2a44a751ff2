/*
 * Colour utilities that lighten an ARGB colour and pick random entries from fixed palettes of
 * colour resource ids.
 */
package quadavel.quick.dialer.speed.helper;

import android.graphics.Color;

import quadavel.quick.dialer.speed.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AppColorHelper {


    /**
     * Holds resource ids, not colour values, so a returned entry must be resolved through
     * resources before use.
     */
    private static List<Integer> sColors = Arrays.asList(R.color.mat_col1, R.color.mat_col2,
            R.color.mat_col3, R.color.mat_col4, R.color.mat_col5, R.color.mat_col6,
            R.color.mat_col7, R.color.mat_col8, R.color.mat_col9, R.color.mat_col10, R.color.mat_col11);

    private static List<Integer> sColorsMore = Arrays.asList(R.color.mat_col1, R.color.mat_col2,
            R.color.mat_col3, R.color.mat_col4, R.color.mat_col5, R.color.mat_col6, R.color.mat_col7,
            R.color.mat_col8, R.color.mat_col9, R.color.mat_col10, R.color.mat_col11, R.color.mat_col12,
            R.color.mat_col13, R.color.mat_col14, R.color.mat_col15);


    /**
     * Moves each channel toward 255 by factor and keeps alpha: factor 0 leaves the colour
     * unchanged and 1 gives white. Example: red 100 with factor 0.5 gives (100*0.5/255 + 0.5)*255
     * = 177.5, cast to 177.
     */
    public static int lighterColor(int color, float factor) {
        int r = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int g = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int b = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static int getRandomColor() {
        // Seeded with the current time, so calls in the same millisecond return the same entry.
        Random random = new Random(System.currentTimeMillis());
        return sColors.get(random.nextInt(sColors.size()));
    }

    public static int getRandomColorMore() {
        Random random = new Random(System.currentTimeMillis());
        return sColorsMore.get(random.nextInt(sColorsMore.size()));
    }

}
