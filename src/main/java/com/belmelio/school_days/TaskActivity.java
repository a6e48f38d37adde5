/*
 * Shows one task, picked by the "taskid" extra. onCreate loads the task through HomeworkManager
 * and marks it read. It fills in the title with its first letter capitalised, the description, and
 * the due date reformatted from the stored yyyy-MM-dd form. An attachment card appears only when
 * the task has a resource link, and tapping it opens that link. Tag chips are built from
 * TagManager, each coloured by its tag's hex colour. A calendar card hands the due date to the
 * system calendar as a new all-day event.
 */
package com.belmelio.school_days;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
import android.widget.Toast;

import com.belmelio.homeroom_library.database.HomeworkManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.homework.HomeworkItem;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class TaskActivity extends AppCompatActivity {

    private int taskID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); //animate entry in from the right
        setContentView(getLayoutResource());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.tasks_color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.tasks_color));
        }
        if (getSupportActionBar() != null) { //remember to use the appcompat toolbar settings so that it is consistent across versions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Tasks");
        }

        //Get the ID of the task which should be displayed
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras taskID keeps its default of 0, and that id is what gets loaded.
            taskID = extras.getInt("taskid");
        }
        HomeworkManager tasksmanager = new HomeworkManager(this);
        tasksmanager.open();
        final HomeworkItem task = tasksmanager.getHomeworkItem(taskID);
        // Opening the task marks it read; this is done before the manager is closed.
        tasksmanager.markHomeworkItemRead(taskID);
        tasksmanager.close();

        //set the title
        TextView titletext = (TextView) findViewById(R.id.task_title);
        //Convert the first character of the title to upper case
        StringBuilder sb = new StringBuilder(task.getTitle());
        // Example: "read chapter 3" becomes "Read chapter 3"; charAt(0) needs a title of at least
        // one character or StringIndexOutOfBoundsException is thrown.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        // Final so the calendar click listener can use it as the event title.
        final String caps_title = sb.toString();
        titletext.setText(caps_title);

        //set the description
        TextView desctext = (TextView) findViewById(R.id.task_desc);
        desctext.setText(task.getMessage());

        //set the due date
        TextView datetext = (TextView) findViewById(R.id.task_date);
        final String full_due_date = task.getDateDue();
        String parsed_due_date = null;
        try {
            SimpleDateFormat dbdateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // One formatter does both steps: it parses with the stored pattern, then applyPattern
            // switches it for output, e.g. "2016-03-09" becomes "09-03-2016".
            Date d = dbdateformat.parse(full_due_date);
            dbdateformat.applyPattern("dd-MM-yyyy");
            parsed_due_date = dbdateformat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsed_due_date != null) {
            datetext.setText(getResources().getString(R.string.task_required_by, parsed_due_date));
        } else {
            // If parsing failed the raw stored date is shown unchanged.
            datetext.setText(getResources().getString(R.string.task_required_by, task.getDateDue()));
        }

        CardView attachmentcard = (CardView) findViewById(R.id.task_attachment_card);
        TextView attachmenticon = (TextView) findViewById(R.id.attachmenticon);

        //Show the attachment card and the icon if such an attachment exists
        if (!task.getResource().equals("")) {
            //Set up the font for the icons (FontAwesome)
            Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
            // The icon text is rendered as a glyph from the FontAwesome font loaded from assets.
            attachmenticon.setTypeface(font); //set the typeface for the icon

            // Captured by the click listener below; ACTION_VIEW lets the system choose which app
            // opens the link.
            final String url = task.getResource();

            //Set up on-click listener for the card to open the link in browser if it is touched
            attachmentcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TaskActivity.this, R.string.link_not_opened, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // GONE removes the card from the layout entirely, so it leaves no empty space.
            attachmentcard.setVisibility(View.GONE);
        }

        //set the tags
        //first connect to the database and query the tag ids belonging to the task
        //then get the titles of the tags and set their titles and colors
        final FlowLayout tagcontainer = (FlowLayout) findViewById(R.id.tag_container);
        TagManager tagmanager = new TagManager(this);
        tagmanager.open();
        // The "Task" item type limits the lookup to tags attached to tasks.
        List<Integer> tag_ids = tagmanager.getAllTagIdsForItem(task.getId(), "Task");
        for (int i = 0; i < tag_ids.size(); i++) {
            Tag tag = tagmanager.getTag(tag_ids.get(i));
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, since addView below attaches it to the container.
            final View tagview = inflater.inflate(R.layout.tag, null, false);
            TextView tagTV = (TextView) tagview.findViewById(R.id.tag_text);
            tagTV.setText(tag.getTitle());
            // Active tags get black text and inactive ones white, against the tag's own background
            // colour.
            if (tag.getActive().equals("true")) {
                tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            } else {
                tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            }
            //set the color
            GradientDrawable drawable = (GradientDrawable) tagTV.getBackground();
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it can't read.
            drawable.setColor(Color.parseColor(tag.getHexcolor()));
            tagcontainer.addView(tagview);
        }
        // The manager is closed only after every tag has been read inside the loop.
        tagmanager.close();

        //set up calendaricon
        TextView calendaricon = (TextView) findViewById(R.id.calender_icon);
        // The calendar icon uses the same FontAwesome font as the attachment icon.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        calendaricon.setTypeface(font); //set the typeface for icon

        //Add an on touch listener to the button which adds the event to the calendar
        CardView add_to_calendar_btn = (CardView) findViewById(R.id.calendar_card);
        if (add_to_calendar_btn != null) {
            add_to_calendar_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date duedate = null;
                    try {
                        SimpleDateFormat dbdateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // The due date is parsed again when the card is tapped; if it fails,
                        // duedate stays null and nothing opens.
                        duedate = dbdateformat.parse(task.getDateDue());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (duedate != null) {
                        // The parsed date is midnight of the due day in the default time zone, and
                        // its millisecond value becomes the start of an all-day event marked free.
                        // The calendar app is then asked to insert it.
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, duedate.getTime())
                                .putExtra(CalendarContract.Events.ALL_DAY, true)
                                .putExtra(CalendarContract.Events.TITLE, caps_title)
                                .putExtra(CalendarContract.Events.DESCRIPTION, task.getMessage())
                                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private int getLayoutResource() {
        return R.layout.task_activity;
    }

    @Override
    protected void onPause() {
        // Setting the transition here gives the reverse slide when leaving the task screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); //animate exit out to the right
        super.onPause();
    }

    /** Helper function to handle the user touching (selecting) on the up caret
     * on the top left of the toolbar. It closes this activity.
     *
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean output;
        if (item.getItemId() == android.R.id.home) {
            // finishAfterTransition exists only from API 21, hence this check and @TargetApi;
            // older versions call finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition(); //finish this activity and transition back to the main activity (reverse)
            } else {
                finish();
            }
            output = true;
        } else {
            output = super.onOptionsItemSelected(item);
        }
        return output;
    }
}
