/*
 * Exercises the library helpers through Robolectric's application context: the backward date limit
 * read from the shared "schooldays_prefs" store, cookie persistence in shared preferences,
 * dp-to-pixel scaling, the brightness test on colours, and the font cache in FontManager. The date
 * and cookie tests depend on that one preference store. setting() writes through commit() before
 * the helper reads it, and daysBack() turns the returned date back into a whole number of days
 * counted from now.
 */
package com.belmelio.homeroom_library;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpCookie;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * UtilityMethods and FontManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityMethodsTest {

    /**
     * The Robolectric application; both the helpers under test and the preference helpers below
     * read and write its shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void backwardLimitIsTheSettingPlusOneDayAndUnboundedFrom99() {
        // With no "days_back_setting" stored, the limit lies 31 days back.
        assertEquals(31, daysBack());
        setting(7);
        assertEquals(8, daysBack());
        setting(98);
        assertEquals(99, daysBack());
        setting(99);
        // A setting of 99 stops counting as days: the limit jumps to 9999 days back, which the
        // test treats as unbounded, while 98 still gives 99.
        assertEquals(9999, daysBack());
    }

    @Test
    public void cookiesSurviveSaveAndLoad() {
        // Nothing has been saved yet, so loading returns null rather than an empty list.
        assertNull(UtilityMethods.loadSharedPreferencesCookie(context));

        HttpCookie session = new HttpCookie("sessionid", "abc123");
        session.setDomain("127.0.0.1");
        session.setPath("/");
        session.setMaxAge(3600);
        session.setSecure(true);
        // Saves two cookies; the second carries only a name and value.
        UtilityMethods.saveSharedPreferencesCookies(Arrays.asList(session, new HttpCookie("csrftoken", "xyz")), context);

        List<HttpCookie> loaded = UtilityMethods.loadSharedPreferencesCookie(context);
        assertEquals(2, loaded.size());
        HttpCookie back = loaded.get(0);
        assertEquals("sessionid", back.getName());
        assertEquals("abc123", back.getValue());
        assertEquals("127.0.0.1", back.getDomain());
        assertEquals("/", back.getPath());
        // Domain, path, max-age and the secure flag all come back, and the order of the saved list
        // is kept.
        assertEquals(3600, back.getMaxAge());
        assertTrue(back.getSecure());
        assertEquals("xyz", loaded.get(1).getValue());

        // A second save replaces the whole stored list rather than merging into it: one cookie in
        // gives one cookie out.
        UtilityMethods.saveSharedPreferencesCookies(Collections.singletonList(new HttpCookie("sessionid", "new")), context);
        loaded = UtilityMethods.loadSharedPreferencesCookie(context);
        assertEquals(1, loaded.size());
        assertEquals("new", loaded.get(0).getValue());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxScalesByDensity() {
        // xhdpi has a density factor of 2, so 10 dp gives 20 px; the delta only absorbs float
        // rounding.
        assertEquals(20f, UtilityMethods.dp_to_px(context, 10), 0.001f);
    }

    @Test
    public void brightColoursAreThoseOfBrightnessFrom200() {
        assertTrue(UtilityMethods.isBrightColor(Color.WHITE));
        assertTrue(UtilityMethods.isBrightColor(Color.YELLOW));
        // Grey 200 counts as bright and grey 199 does not, so the cutoff is inclusive at 200; pure
        // blue counts as dark even though one of its channels is 255.
        assertTrue(UtilityMethods.isBrightColor(Color.rgb(200, 200, 200)));
        assertFalse(UtilityMethods.isBrightColor(Color.rgb(199, 199, 199)));
        assertFalse(UtilityMethods.isBrightColor(Color.BLUE));
        assertFalse(UtilityMethods.isBrightColor(Color.BLACK));
    }

    @Test
    public void fontManagerLoadsEachFontFileOnce() {
        TextView first = new TextView(context);
        TextView second = new TextView(context);
        FontManager.getInstance().setFont(first, context, "fontawesome-webfont.ttf");
        FontManager.getInstance().setFont(second, context, "fontawesome-webfont.ttf");
        // Both views get the same Typeface instance, so the font file was loaded once and then
        // reused.
        assertSame(first.getTypeface(), second.getTypeface());

        // Passing a null font name leaves the view with the typeface it already had.
        FontManager.getInstance().setFont(second, context, null);
        assertSame(first.getTypeface(), second.getTypeface());
    }

    private void setting(int days) {
        // commit() writes synchronously, so the next getBackwardLimitDate call sees the new value.
        context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE).edit()
                .putInt("days_back_setting", days).commit();
    }

    private long daysBack() {
        long millis = System.currentTimeMillis() - UtilityMethods.getBackwardLimitDate(context).getTime();
        // 86400000 ms is one day; rounding absorbs the milliseconds that pass between the helper's
        // clock read and this one.
        return Math.round(millis / 86400000.0);
    }
}
