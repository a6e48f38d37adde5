/*
 * Feeds an expandable list in which each group is a section header string from _listDataHeader and
 * each child is an Event found under that string in _listDataChild. Child rows show the
 * capitalised title, a date line chosen by whether the event is all-day, spans several days or
 * sits in group 1 or 2, the venue and the message. Unread events are drawn bold on a pale
 * background. Group headers show an item count, an unread count and an expander glyph. Both view
 * methods inflate a new view on every call, so no styling carries over between rows.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.events.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class EventsExpandableListAdapter extends BaseExpandableListAdapter
{
    private final Context _context;
    private final List<String> _listDataHeader;
    /**
     * Maps each header string to its events; getChildrenCount treats a header with no entry as
     * having zero children.
     */
    private final HashMap<String, List<Event>> _listDataChild;

    // Section header names, used to look up each group's events
    private String[] period;

    // Constructor
    public EventsExpandableListAdapter(Context context, List<String> listDataHeader,
                                          HashMap<String, List<Event>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

        // Initialise String Array from resources
        period = context.getResources().getStringArray(R.array.item_section_headers);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group index to its header string, then indexes into that header's event
        // list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Get the event for this row
        final Event event = (Event) getChild(groupPosition, childPosition);

        // Always inflate a new row
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The recycled convertView is ignored and replaced, so every styling choice below
            // starts from the layout's defaults.
            convertView = infalInflater.inflate(R.layout.events_list_item, null);

            // Set the title on the list item - capitalised first letter
            final TextView titletext = (TextView) convertView.findViewById(R.id.eventItemTitle);

            StringBuilder sb = new StringBuilder(event.getTitle());
            // Upper-cases only the first character; an empty title makes charAt(0) throw.
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            titletext.setText(sb.toString());

            // Show date for the event
            TextView datetext = (TextView) convertView.findViewById(R.id.eventItemDate);

            // Process full date (with time) as YYYY-MM-DDTHH:MM:SS
            String full_start_date = event.getStartDateTime();
            String full_end_date = event.getEndDateTime();
            String formatted_date_output = null;

            // Try to parse full_start_date and full_end_date into separate date and time objects
            try {
                // Declare Date+Time formatters
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault());
                // Splitting at the first T with limit 2 turns 2016-05-03T09:30:00 into the date
                // part 2016-05-03 and the time part 09:30:00; a string with no T has no index 1,
                // and that exception is not a ParseException, so the catch below does not handle
                // it.
                Date start_date = dateformat.parse(full_start_date.split("T", 2)[0]);
                Date end_date = dateformat.parse(full_end_date.split("T", 2)[0]);
                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm",
                        Locale.getDefault());
                // SimpleDateFormat.parse reads only as much text as the HH:mm pattern needs, so
                // the trailing seconds are ignored.
                Date start_time = timeformat.parse(full_start_date.split("T", 2)[1]);
                Date end_time = timeformat.parse(full_end_date.split("T", 2)[1]);

                // Reformat the dates and times
                dateformat.applyPattern("dd-MM-yyyy");
                // The time pattern stays HH:mm, so shown times keep hours and minutes and drop
                // seconds.
                timeformat.applyPattern("HH:mm");

                // Detect an "all day" event
                if (start_time.compareTo(timeformat.parse("00:00")) == 0 && start_time.compareTo(end_time) == 0) {

                    // If this is an all-day event spanning multiple days
                    if (start_date.compareTo(end_date) != 0) {
                        // An event counts as all-day when it starts at midnight and its start time
                        // equals its end time; for example 2016-05-03T00:00:00 to
                        // 2016-05-04T00:00:00 takes this branch and formats 03-05-2016 and
                        // 04-05-2016.
                        String date_start = dateformat.format(start_date);
                        String date_end = dateformat.format(end_date);
                        formatted_date_output = String.format(this._context.getResources()
                                .getString(R.string.event_all_day_multi_day),
                                date_start, date_end);
                    }

                    // If this is an all-day event on a single day - from today or tomorrow
                    else if (groupPosition == 1 || groupPosition == 2) {
                        // For single-day all-day events in groups 1 and 2 the date is left out and
                        // the resource text is shown as is.
                        formatted_date_output = this._context.getResources()
                                .getString(R.string.event_all_day_single_day_today);
                    }

                    // If the date range is some other day
                    else
                    {
                        String date_start = dateformat.format(start_date);
                        formatted_date_output = String.format(this._context.getResources()
                                        .getString(R.string.event_all_day_single_day_other),
                                date_start);
                    }
                }

                // Multi-day regular event
                else if (start_date.compareTo(end_date) != 0) {
                    String date_start = dateformat.format(start_date);
                    String date_end = dateformat.format(end_date);
                    String time_start = timeformat.format(start_time);
                    String time_end = timeformat.format(end_time);
                    // The format string must take four arguments in the order start date, start
                    // time, end date, end time.
                    formatted_date_output = String.format(this._context.getResources()
                                    .getString(R.string.event_regular_multi_day),
                            date_start, time_start, date_end, time_end);
                }

                // Single day regular event
                else {
                    // Today or tomorrow
                    if (groupPosition == 1 || groupPosition == 2) {
                        String time_start = timeformat.format(start_time);
                        String time_end = timeformat.format(end_time);
                        // Same-day timed events in groups 1 and 2 show only the times, for example
                        // 09:30 and 11:00.
                        formatted_date_output = String.format(this._context.getResources()
                                        .getString(R.string.event_regular_single_day_today),
                                time_start, time_end);
                    }

                    // Some other single day
                    else {
                        String date_start = dateformat.format(start_date);
                        String time_start = timeformat.format(start_time);
                        String time_end = timeformat.format(end_time);
                        formatted_date_output = String.format(this._context.getResources()
                                        .getString(R.string.event_regular_single_day_other),
                                date_start, time_start, time_end);
                    }
                }
            } catch(ParseException e1) {
                // On a parse failure formatted_date_output stays null, which triggers the fallback
                // below.
                e1.printStackTrace();
            }

            if (formatted_date_output != null) {
                datetext.setText(formatted_date_output);
            } else {
                // The fallback puts the unparsed start string, including the T and seconds, into
                // the from-date text.
                datetext.setText(String.format(this._context.getResources().getString(R.string.event_from_with_date), full_start_date));
            }

            // Set venue location
            final TextView locationtext = (TextView) convertView.findViewById(R.id.eventItemLocation);
            String full_location_string = String.format(this._context.getResources()
                            .getString(R.string.event_at_with_venue),
                    event.getVenue());
            locationtext.setText(full_location_string);

            // Set event description
            final TextView desctext = (TextView) convertView.findViewById(R.id.eventItemDesc);
            desctext.setText(event.getMessage());


            // Highlight unread items
            LinearLayout list_item_container = (LinearLayout) convertView.findViewById(R.id.list_item_container);
            // The read flag is a string; only the exact value false is treated as unread, and any
            // other value leaves the row in its default style.
            if (event.getIsRead().equals("false")) {
                titletext.setTypeface(titletext.getTypeface(), Typeface.BOLD);
                // setTextSize with a bare float is taken as scaled pixels.
                titletext.setTextSize(19);

                desctext.setTypeface(desctext.getTypeface(), Typeface.BOLD);
                datetext.setTypeface(datetext.getTypeface(), Typeface.BOLD);
                locationtext.setTypeface(locationtext.getTypeface(), Typeface.BOLD);

                list_item_container.setBackgroundColor(ContextCompat.getColor(this._context, R.color.event_color_pale));
            }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when the header has no entry, so empty sections are still listed.
        List<Event> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        return (children != null ? children.size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null header list yields zero groups.
        return (this._listDataHeader != null ? this._listDataHeader.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions as well, with no stable identity across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh header view is inflated each time, so the bold and colour changes below never
        // persist to other groups.
        convertView = infalInflater.inflate(R.layout.expandable_list_header, null);

        TextView icontv = (TextView) convertView.findViewById(R.id.explisticontext);

        // Add unread counter to section header
        int unread_count = 0;
        int item_count = 0;
        // The unread tally looks events up by the item_section_headers array, not by
        // _listDataHeader, so the count is only right when both hold the same strings in the same
        // order; a groupPosition beyond the array's length throws.
        List<Event> events = this._listDataChild.get(period[groupPosition]);
        if (events != null && events.size() > 0) {
            item_count = events.size();
            for (int i = 0; i < events.size(); i++) {
                // Counts every event whose read flag is the string false.
                if (events.get(i).getIsRead().equals("false")) {
                    unread_count++;
                }
            }
        }

        // Set arrow icon
        if (getChildrenCount(groupPosition) == 0)
        {
            // Empty groups show only the none glyph, with no count.
            icontv.setText(R.string.list_expander_none);
        }
        else
        {
            String text;

            if (isExpanded)
            {
                // Expanded
                text = this._context.getString(R.string.list_expander_up);
            }
            else
            {
                // Collapsed
                text = this._context.getString(R.string.list_expander_down);
            }

            String item_total = String.valueOf(item_count);
            if(unread_count > 0) {
                // With 5 items of which 2 are unread this gives "5 (2 Unread) " followed by the
                // arrow text; with none unread it gives just "5" before the arrow.
                item_total = item_count + " (" + unread_count + " Unread) ";
            }
            icontv.setText(item_total + text);
        }

        // Set title
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        if (unread_count > 0) {
            // Passing null replaces the layout's typeface with the default bold face.
            lblListHeader.setTypeface(null, Typeface.BOLD);
            icontv.setTypeface(null, Typeface.BOLD);
            lblListHeader.setTextColor(ContextCompat.getColor(this._context, R.color.black75));
            icontv.setTextColor(ContextCompat.getColor(this._context, R.color.black75));
        }
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions that change when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks reach the list's listener.
        return true;
    }
}
