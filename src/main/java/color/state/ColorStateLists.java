/*
 * Builds a two-state ColorStateList from a source list, taking the source's colors at pressed
 * states and doubling their alpha up to 255.
 */
package color.state;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import graphics.ColorAlpha;

public class ColorStateLists {
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] SELECTED_PRESSED_STATE_SET = {android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    public static int withDoubledAlpha(ColorStateList colorStateList, int[] stateSet) {
        // A null list gives color 0. The source's default color is used when no entry matches
        // stateSet.
        int defaultColor = colorStateList != null ? colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor()) : 0;
        // An alpha of 96 becomes 192, and an alpha of 200 is capped at 255.
        int min = Math.min(Color.alpha(defaultColor) * 2, 255);
        return ColorAlpha.withAlpha(defaultColor, min);
    }

    public static ColorStateList createStateList(ColorStateList colorStateList) {
        int[][] states = new int[2][];
        int[] colors = new int[2];
        // The first matching state set wins, so the selected entry must come before
        // StateSet.NOTHING, which matches any state.
        states[0] = SELECTED_STATE_SET;
        colors[0] = withDoubledAlpha(colorStateList, SELECTED_PRESSED_STATE_SET);
        states[1] = StateSet.NOTHING;
        colors[1] = withDoubledAlpha(colorStateList, PRESSED_STATE_SET);
        return new ColorStateList(states, colors);
    }

}
