package com.belmelio.school_days;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.EventsManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.events.Event;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class EventActivity extends AppCompatActivity
{
    // Declare variables
    private int eventID;
    private int groupPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide in from the right
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Initialise the layout from XML
        setContentView(getLayoutResource());

        // Set up the toolbar and its colour
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.event_color));
        }
        // Set status bar colour (Lolipop only)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.event_color));
        }
        // Display up button and set title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Events");
        }

        // Grab the details passed through in the intent extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventID = extras.getInt("eventid");
            groupPosition = extras.getInt("groupPosition");
        }

        // Initialise the events DB access class
        EventsManager eventsmanager = new EventsManager(this);
        eventsmanager.open();

        // Retrieve the event
        Event event = eventsmanager.getEvent(eventID);

        // Set this event item to read
        eventsmanager.markEventRead(eventID);

        // Close database
        eventsmanager.close();

        // Display the title - capitalise its first letter first
        final TextView titletext = (TextView) findViewById(R.id.event_title);
        StringBuilder sb = new StringBuilder(event.getTitle());
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        final String caps_title = sb.toString();
        titletext.setText(caps_title);

        // Set date text
        TextView datetext = (TextView) findViewById(R.id.event_date);

        // Process full date (with time) as YYYY-MM-DDTHH:MM:SS
        String full_start_date = event.getStartDateTime();
        String full_end_date = event.getEndDateTime();
        String formatted_date_output = null;

        Boolean is_all_day = false;

        // Try to parse full_start_date and full_end_date into separate date and time objects
        try {
            // Declare Date+Time formatters
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault());
            Date start_date = dateformat.parse(full_start_date.split("T", 2)[0]);
            Date end_date = dateformat.parse(full_end_date.split("T", 2)[0]);
            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm",
                        Locale.getDefault());
            Date start_time = timeformat.parse(full_start_date.split("T", 2)[1]);
            Date end_time = timeformat.parse(full_end_date.split("T", 2)[1]);

            // Reformat the dates and times
            dateformat.applyPattern("dd-MM-yyyy");
            timeformat.applyPattern("HH:mm");

            // Detect an "all day" event
            if (start_time.compareTo(timeformat.parse("00:00")) == 0
                    && start_time.compareTo(end_time) == 0) {
                is_all_day = true;

                // If this is an all-day event spanning multiple days
                if (start_date.compareTo(end_date) != 0) {
                    String date_start = dateformat.format(start_date);
                    String date_end = dateformat.format(end_date);
                    formatted_date_output = String.format(getResources()
                            .getString(R.string.event_all_day_multi_day),
                            date_start, date_end);
                }

                // If this is an all-day event on a single day - from today or tomorrow
                else if (groupPosition == 1 || groupPosition == 2) {
                    formatted_date_output = getResources()
                            .getString(R.string.event_all_day_single_day_today);
                }

                // If the date range is some other day
                else
                {
                    String date_start = dateformat.format(start_date);
                    formatted_date_output = String.format(getResources()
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
                formatted_date_output = String.format(getResources()
                        .getString(R.string.event_regular_multi_day),
                        date_start, time_start, date_end, time_end);
            }

            // Single day regular event
            else {
                // Today or tomorrow
                if (groupPosition == 1 || groupPosition == 2) {
                    String time_start = timeformat.format(start_time);
                    String time_end = timeformat.format(end_time);
                    formatted_date_output = String.format(getResources()
                            .getString(R.string.event_regular_single_day_today),
                            time_start, time_end);
                }

                // Some other single day
                else {
                    String date_start = dateformat.format(start_date);
                    String time_start = timeformat.format(start_time);
                    String time_end = timeformat.format(end_time);
                    formatted_date_output = String.format(getResources()
                            .getString(R.string.event_regular_single_day_other),
                            date_start, time_start, time_end);
                }
            }
        } catch(ParseException e1) {
            e1.printStackTrace();
        }

        if (formatted_date_output != null) {
            datetext.setText(formatted_date_output);
        } else {
            datetext.setText(String.format(getResources().getString(R.string.event_from_with_date), full_start_date));
        }

        // Set venue location
        TextView locationtext = (TextView) findViewById(R.id.event_location);
        String full_location_string = String.format(getResources()
                .getString(R.string.event_at_with_venue),
                event.getVenue());
        locationtext.setText(full_location_string);

        // Set event description
        TextView desctext = (TextView) findViewById(R.id.event_desc);
        desctext.setText(event.getMessage());

        // Populate event's tags and insert them in the tag container
        FlowLayout tagcontainer = (FlowLayout) findViewById(R.id.tag_container);

        // Get list of tag IDs
        TagManager tagmanager = new TagManager(this);
        tagmanager.open();
        List<Integer> tag_ids = tagmanager.getAllTagIdsForItem(event.getId(), "Event");

        // Iterate through the tag IDs
        for (int i = 0; i < tag_ids.size(); i++) {
            // Retrieve the tag
            Tag tag = tagmanager.getTag(tag_ids.get(i));

            // Inflate the tag view
            LayoutInflater inflater = LayoutInflater.from(this);
            View tagview = inflater.inflate(R.layout.tag, null, false);
            TextView tagTV = (TextView) tagview.findViewById(R.id.tag_text);
            tagTV.setText(tag.getTitle());

            // Set active status for tag
            if (tag.getActive().equals("true")) {
                tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            } else {
                tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            }
            // Set background colour of the tag using the hexcode in the database
            GradientDrawable drawable = (GradientDrawable) tagTV.getBackground();
            drawable.setColor(Color.parseColor(tag.getHexcolor()));
            tagcontainer.addView(tagview);
        }

        // Close database
        tagmanager.close();

        // Set calendar icon
        final TextView calendaricon = (TextView) findViewById(R.id.calender_icon);
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        calendaricon.setTypeface(font);

        // Add a listener to the "add to google / android calendar" button so it adds the event
        CardView add_to_calendar_btn = (CardView) findViewById(R.id.calendar_card);
        if (add_to_calendar_btn != null) {
            final Boolean finalIs_all_day = is_all_day;
            add_to_calendar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                    // Declare the dates locally
                    Date startdate = null;
                    Date enddate = null;

                    // Parse dates/times with correct formatting
                    try {
                        SimpleDateFormat dbdateformat = new SimpleDateFormat("yyyy-MM-" +
                                "dd'T'HH:mm:ss", Locale.getDefault());
                        startdate = dbdateformat.parse(event.getStartDateTime());
                        enddate = dbdateformat.parse(event.getEndDateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Send calendar add intent / open calendar with items filled in
                    if (startdate != null && enddate != null) {
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startdate.getTime())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, enddate.getTime())
                                .putExtra(CalendarContract.Events.TITLE, caps_title)
                                .putExtra(CalendarContract.Events.DESCRIPTION, event.getMessage())
                                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getVenue())
                                .putExtra(CalendarContract.Events.AVAILABILITY,
                                        CalendarContract.Events.AVAILABILITY_FREE)
                                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY,
                                        finalIs_all_day);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private int getLayoutResource()
    {
        return R.layout.event_activity;
    }

    @Override
    protected void onPause()
    {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Perform action when home button is clicked
        if (item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }

        // Handle other actions
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
