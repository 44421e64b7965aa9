/*
 * Checks that ColorStateLists.createStateList builds a list whose selected and pressed colours
 * come from the source's selected-pressed and pressed entries with their alpha doubled. With 0x40,
 * the selected colour becomes 0x80FF0000.
 */
package color.state;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListsTest {
    @Test
    public void selectedAndPressedColoursGetDoubledAlpha() {
        // The empty state set at the end matches every state and carries colour 0.
        ColorStateList source = new ColorStateList(
                new int[][]{ColorStateLists.SELECTED_PRESSED_STATE_SET, ColorStateLists.PRESSED_STATE_SET, {}},
                new int[]{0x40FF0000, 0xA00000FF, 0});
        ColorStateList list = ColorStateLists.createStateList(source);
        assertEquals(0x80FF0000, list.getColorForState(ColorStateLists.SELECTED_STATE_SET, 0));
        // 0xA0 doubled passes 255 and is held there
        assertEquals(0xFF0000FF, list.getColorForState(ColorStateLists.PRESSED_STATE_SET, 0));
    }
}
