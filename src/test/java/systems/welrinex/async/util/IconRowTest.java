/*
 * Robolectric tests of the IconRow tile views. The tiles are built directly from an attribute set,
 * or taken from the water-sale layout for IconRow4. They check the caption, icon and card colour,
 * the counter's select, add and count-down-to-unselect cycle, that a quick second tap selects only
 * once, and that tiles made from the same resources do not share tint state. idle() runs the main
 * looper for a second so that flips, and the state they set, are done before each assertion.
 */
package systems.welrinex.async.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import systems.welrinex.async.AppRunner;
import systems.welrinex.async.R;

@RunWith(AppRunner.class)
public class IconRowTest {
    /**
     * The views are inflated against a Material Components light theme wrapped around the
     * application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light_NoActionBar);

    /**
     * Sets every tile attribute at once: a blue card colour, the water-drop icon, a white back
     * colour, a yellow selected colour and the medida2 caption.
     */
    private static AttributeSet attributes() {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.cardColor, "#ff1976d2")
                .addAttribute(R.attr.rowIcon, "@drawable/ic_water_drop").addAttribute(R.attr.backColor, "#ffffffff")
                .addAttribute(R.attr.selectedColor, "#fffbc02d").addAttribute(R.attr.caption, "@string/medida2").build();
    }

    private static void shows(View tile, int image, String caption) {
        assertEquals(caption, ((TextView) tile.findViewById(R.id.caption)).getText().toString());
        // Only checks that the image has a drawable, not which one.
        assertNotNull(((ImageView) tile.findViewById(image)).getDrawable());
    }

    /** The flip animations end and the state they change is set. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A card tap selects with 1 (once), a tap on the counter adds one, counting down to 0 unselects. */
    private static void counts(View tile, int addId, IntSupplier value, IntConsumer add) {
        View counter = tile.findViewById(R.id.counterLayout);
        // The counter is hidden until the tile is selected.
        assertEquals(View.GONE, counter.getVisibility());
        tile.findViewById(R.id.cardview).performClick();
        idle();
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The second card tap must not add to the count; only the add view does, so one add gives
        // 2.
        tile.findViewById(R.id.cardview).performClick();
        tile.findViewById(addId).performClick();
        idle();
        assertEquals(2, value.getAsInt());
        assertEquals("2", ((TextView) tile.findViewById(R.id.counter)).getText().toString());

        // Counting down twice from 2 reaches 0, which unselects the tile and hides the counter
        // again.
        add.accept(-1);
        add.accept(-1);
        idle();
        assertEquals(0, value.getAsInt());
        assertEquals(View.GONE, counter.getVisibility());
        // Once unselected, a card tap selects the tile again with 1.
        tile.findViewById(R.id.cardview).performClick();
        idle();
        assertEquals(1, value.getAsInt());
    }

    @Test
    public void iconRowShowsCaptionIconAndCardColour() {
        IconRow row = new IconRow(context, attributes());
        shows(row, R.id.image, context.getString(R.string.medida2));
        // The card background must be a ColorDrawable holding cardColor.
        assertEquals(0xff1976d2, ((ColorDrawable) row.findViewById(R.id.cardview).getBackground()).getColor());
    }

    @Test
    public void iconRow2And3ShowAndCount() {
        IconRow2 two = new IconRow2(context, attributes());
        shows(two, R.id.image1, context.getString(R.string.medida2));
        // IconRow2 and IconRow3 add through the counter text view, while IconRow4 adds through
        // counterLayout.
        counts(two, R.id.counter, two::getValue, two::counterAdd);
        IconRow3 three = new IconRow3(context, attributes());
        shows(three, R.id.image1, context.getString(R.string.medida2));
        counts(three, R.id.counter, three::getValue, three::counterAdd);
    }

    /** A second tap while the card still flips leaves it selected with 1. */
    @Test
    public void aDoubleTapSelectsOnce() {
        // IconRow4 is taken from option1 of the sale layout, so it uses that layout's attributes.
        IconRow4 four = LayoutInflater.from(context).inflate(R.layout.activity_water_sale, null).findViewById(R.id.option1);
        for (View tile : new View[] {new IconRow2(context, attributes()), new IconRow3(context, attributes()), four}) {
            tile.findViewById(R.id.cardview).performClick();
            // The second tap comes before idle(), while the first flip is still running.
            tile.findViewById(R.id.cardview).performClick();
            idle();
            assertEquals(View.VISIBLE, tile.findViewById(R.id.counterLayout).getVisibility());
            assertEquals("1", ((TextView) tile.findViewById(R.id.counter)).getText().toString());
        }
        // Of the tiles here, only IconRow4 is checked for reporting itself as checked.
        assertTrue(four.isChecked());
    }

    /** The colour of a drawable's tint once its state changes, as on a press. */
    private static int tint(Drawable d) {
        // Setting a new state makes the drawable apply its tint for that state, and the resulting
        // filter is read by reflection from a private field.
        d.setState(new int[] {android.R.attr.state_pressed});
        return ReflectionHelpers.<BlendModeColorFilter>getField(d, "mBlendModeColorFilter").getColor();
    }

    /** Tiles made from the same resources keep their own colours: the card's, and the icon's while another is selected. */
    @Test
    public void eachTileKeepsItsOwnColours() {
        // This set gives only a red card colour.
        AttributeSet red = Robolectric.buildAttributeSet().addAttribute(R.attr.cardColor, "#ffff0000").build();
        IconRow2 two = new IconRow2(context, attributes());
        // The red tile is built after the blue one. If the tiles shared drawable state, the first
        // tile's tint would turn red.
        new IconRow2(context, red);
        assertEquals(0xff1976d2, tint(((ImageView) two.findViewById(R.id.image2)).getDrawable()));
        IconRow3 three = new IconRow3(context, attributes());
        new IconRow3(context, red);
        assertEquals(0xff1976d2, tint(three.findViewById(R.id.cardview).getBackground()));
        View sale = LayoutInflater.from(context).inflate(R.layout.activity_water_sale, null);
        sale.findViewById(R.id.option1).findViewById(R.id.cardview).performClick();
        idle();
        // With option1 selected, option2's icon is expected to be tinted white.
        assertEquals(0xffffffff, tint(((ImageView) sale.findViewById(R.id.option2).findViewById(R.id.image1)).getDrawable()));
    }

    @Test
    public void iconRow4OfTheSaleScreenShowsAndCounts() {
        IconRow4 tile = LayoutInflater.from(context).inflate(R.layout.activity_water_sale, null).findViewById(R.id.option1);
        shows(tile, R.id.image1, context.getString(R.string.medida1));
        counts(tile, R.id.counterLayout, tile::getValue, tile::counterAdd);
    }
}
