/*
 * Builds a color state list in which pressed, then selected, then any other state selects one of
 * the three given colors.
 */
package com.ixlelor.bluecollarloan.tools;

import android.content.res.ColorStateList;

public class ColorStateListUtil {
    public static ColorStateList createColorStateList(int normal, int pressed, int selected) {

        // Colors pair with states by index, and the first matching state set wins. So pressed
        // beats selected, and the empty set, which matches everything, has to come last.
        int[] colors = new int[]{pressed, selected, normal};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};
        ColorStateList colorState = new ColorStateList(states, colors);

        return colorState;
    }
}
