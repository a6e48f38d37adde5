/*
 * Builds the navigation drawer's rows from parallel arrays of labels and icon glyphs. Row 0 is a
 * header that shows the signed-in parent's name or a sign-in prompt, and opens
 * CommunitySectionActivity when tapped. The other rows show a label and an icon drawn with the
 * fontawesome-webfont.ttf asset, using a layout with a divider at positions 1 and 6.
 * setSelectedItem records the current position, which getView colours and isEnabled blocks. Each
 * getView call inflates a fresh row and loads the font again.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *
 * Adapter for the navigation drawer rows; highlights the selected position
 * and disables clicks on it.
 *
 */

class NavDrawerListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LayoutInflater vi;
    /**
     * items and icons are read at the same position, so icons must be at least as long as items.
     * Row 0 uses neither array.
     */
    private final String[] items;
    private final String[] icons;
    /**
     * Starts at 0, so until setSelectedItem runs the header row is the one the list treats as
     * disabled; the header's own click listener still handles taps.
     */
    private int selected;

    public NavDrawerListAdapter(Context context, String[] items, String[] icons) {
        // Resource id 0 because getView inflates its own layouts; the base class takes the row
        // count from items.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.icons = icons;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        // Example: with selected 5, row 5 reports disabled and the list ignores clicks on it, so
        // tapping the open section never reaches the drawer callback.
        return selected != position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View nav_drawer_row;
        // convertView is never reused; the header and every other row are inflated anew on each
        // call.
        if (position == 0) {
            nav_drawer_row = vi.inflate(R.layout.navigation_drawer_header_parent_section, null);
            RelativeLayout header = (RelativeLayout) nav_drawer_row.findViewById(R.id.nav_drawer_header);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, CommunitySectionActivity.class);
                    context.startActivity(i);
                }
            });
            TextView icon = (TextView) nav_drawer_row.findViewById(R.id.user_icon_text);
            // The typeface is created from assets on every header build.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            icon.setTypeface(font);
            TextView name = (TextView) nav_drawer_row.findViewById(R.id.parent_section_name);
            SharedPreferences sharedprefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
            // Falls back to "Name Missing" when the flag is set but no name is stored.
            if (sharedprefs.getBoolean("parent_logged_in", false)) {
                name.setText(sharedprefs.getString("parent_name", "Name Missing"));
                icon.setText(R.string.user_icon);
            } else {
                name.setText(getContext().getString(R.string.community_section_sign_in));
                icon.setText(R.string.locked_icon);
            }
        } else {
            // Positions 1 and 6 use the layout with a divider; all other rows use the plain one.
            if (position == 1 || position == 6) {
                nav_drawer_row = vi.inflate(R.layout.navigation_drawer_row_with_divider, null);
            } else {
                nav_drawer_row = vi.inflate(R.layout.navigation_drawer_row, null);
            }
            TextView text = (TextView) nav_drawer_row.findViewById(android.R.id.text1);
            text.setText(items[position]);
            // Only the selected row gets the primary colour. Because rows are never reused, no
            // other row needs resetting.
            if (position == selected)
                text.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary)); //personalize ui

            TextView tv = (TextView) nav_drawer_row.findViewById(R.id.icontext);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            tv.setTypeface(font);
            tv.setText(icons[position]);
            if (position == selected) {
                tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));//personlaize ui
            }
        }
        return nav_drawer_row;
    }

    // pass selected position to the adapter so rows can be colored
    public void setSelectedItem(int selectedItem) {
        // Redraws only when the selection actually changes, so repeated calls from a section cost
        // nothing.
        if (selected != selectedItem) {
            selected = selectedItem;
            notifyDataSetChanged();
        }
    }
}
