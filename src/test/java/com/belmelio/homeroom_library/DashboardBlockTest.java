/*
 * Builds a DashboardBlock inside a Robolectric activity from a synthetic attribute set. It then
 * checks, one setter at a time, the views the block inflates: the single root child, the layout
 * swap done by setHasInteraction, the colours, title, count text, new-item badge and icon
 * typeface.
 */
package com.belmelio.homeroom_library;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/**
 * A DashboardBlock as a layout declares it, with its "type" attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardBlockTest {

    @Test
    public void blockFromLayoutShowsColourTitleCountBadgeAndIconFont() {
        // setup() drives the activity through create, start and resume, so views inflate with a
        // real theme.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DashboardBlock block = new DashboardBlock(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.type, "school_days").build());
        assertEquals(1, block.getChildCount());
        assertEquals(R.id.block_main, block.getChildAt(0).getId());

        // Each redraw of the dashboard sets the interaction again: the layout is replaced, not added.
        block.setHasInteraction(activity, false);
        // A second identical call must still leave a single child, proving the previous layout is
        // removed first.
        block.setHasInteraction(activity, false);
        assertEquals(1, block.getChildCount());
        // no interactions, icons only: the icons-only layout, without the count
        block.setHasInteraction(activity, false, true);
        assertNull(block.findViewById(R.id.block_future_count));
        // Switching back restores the full layout, which the count assertion below needs to find
        // block_future_count.
        block.setHasInteraction(activity, false);

        block.setColors(0xFF336699, 0xFF000000);
        // The block background is expected to be a plain ColorDrawable holding the first colour
        // argument.
        assertEquals(0xFF336699, ((ColorDrawable) block.findViewById(R.id.block_main).getBackground()).getColor());

        block.setTitle("Events");
        assertEquals("Events", text(block, R.id.block_title));
        block.setFutureCount(3, "Upcoming");
        // The count and its label are joined with one space.
        assertEquals("3 Upcoming", text(block, R.id.block_future_count));

        // The badge view is fetched once and reused, so both visibility checks are on the same
        // instance.
        View badge = block.findViewById(R.id.new_item);
        block.setNewItemOn(5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", text(block, R.id.new_item_text));
        block.setNewItemOff();
        assertEquals(View.GONE, badge.getVisibility());

        TextView title = block.findViewById(R.id.block_title);
        Typeface before = title.getTypeface();
        block.setFontToIcon();
        assertNotNull(title.getTypeface());
        // assertNotSame checks identity, so setFontToIcon must install a different Typeface object
        // from the one the title started with.
        assertNotSame(before, title.getTypeface());

        // a block declared without "type" gets the default layout
        block = new DashboardBlock(activity, Robolectric.buildAttributeSet().build());
        assertEquals(R.id.block_main, block.getChildAt(0).getId());
    }

    private static String text(View block, int id) {
        return ((TextView) block.findViewById(id)).getText().toString();
    }
}
