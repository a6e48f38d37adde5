/*
 * Shows the user's events in an expandable list of four date buckets and rebuilds that list from
 * the local events database on every resume. prepareListData reads every event and sorts it into
 * future, tomorrow, today and earlier lists, keyed by header text, for the adapter. ExpandGroups
 * then reopens the groups whose digits are stored in a preferences string that the expand and
 * collapse listeners keep up to date. A swipe refresh, or a launch from a notification, asks the
 * activity's fragment tagged "utility" to update events. DataUpdated, which is public and also
 * runs after marking all events read, stops the spinner and then either opens the notified event
 * or rebuilds the list.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.EventsManager;
import com.belmelio.homeroom_library.database.events.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventsFragment extends Fragment {

    /**
     * Read from preferences in onCreateView; when true, DataUpdated opens the notified event
     * instead of refreshing the list. It is never cleared afterwards, so resetting the stored item
     * id to -1 is what prevents a second launch.
     */
    private boolean launched_from_notification = false;
    /**
     * Navigation drawer index for this screen, taken from the arguments with 2 as the default;
     * setNavDrawerSelected only highlights it when it is above 0.
     */
    private int position = 0;
    private EventsManager eventsmanager;
    private ExpandableListView expListView;
    private EventsExpandableListAdapter listAdapter;
    private SwipeRefreshLayoutToolbarCompat swipeLayout;
    private SharedPreferences sharedprefs;
    /**
     * Section header strings; prepareListData reads indexes 0 to 3, so the resource array needs at
     * least four entries.
     */
    private String[] period;
    private List<String> listDataHeader;
    /**
     * Maps each header string to its events, so the four headers must be distinct or a later
     * bucket overwrites an earlier one.
     */
    private HashMap<String, List<Event>> listDataChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        position = getArguments().getInt("position", 2);
        period = getResources().getStringArray(R.array.item_section_headers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("mine", "Events OnCreateView");

        // Opening the events screen dismisses notification id 0 and resets the stored event
        // notification count to 0.
        NotificationManagerCompat notificationmanager = NotificationManagerCompat.from(getActivity());
        notificationmanager.cancel(0);
        sharedprefs.edit().putInt("event_notif_count", 0).apply();

        View rootView = inflater.inflate(R.layout.events_fragment, container, false);


        Toolbar toolbar = getToolBar();
        if(toolbar != null){
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.event_color));
            toolbar.setTitle("Events");
        }

        setNavDrawerSelected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.event_color));
        }

        // Headers and children must exist before the adapter is created, because the adapter is
        // handed these exact list and map objects.
        prepareListData();

        expListView = (ExpandableListView) rootView.findViewById(R.id.events_list);
        expListView.setGroupIndicator(null);
        listAdapter = new EventsExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        // Reopens the groups saved in preferences; when nothing is saved, the default "1" expands
        // only the tomorrow group.
        ExpandGroups();


        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Intent i = new Intent(getActivity(), EventActivity.class);
                i.putExtra("eventid", ((Event) listAdapter.getChild(groupPosition, childPosition)).getId()); //sending event ID
                i.putExtra("groupPosition", groupPosition); //sending groupPosition(period) for scrolling
                startActivity(i);

                // Returning true marks the click as handled, so the list does no default
                // processing for it.
                return true;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanded groups are stored as a string of single-digit group indexes, e.g. "1"
                // becomes "13" when group 3 expands; the contains check keeps each digit at most
                // once, and the format only holds while there are fewer than ten groups.
                String expanded_items = sharedprefs.getString("events_list_expanded_items", "1");

                if (!expanded_items.contains(String.valueOf(groupPosition))) {
                    expanded_items = expanded_items + String.valueOf(groupPosition);
                    sharedprefs.edit().putString("events_list_expanded_items", expanded_items).apply();
                }
            }
        });


        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                String expanded_items = sharedprefs.getString("events_list_expanded_items", "1");

                // Removes the collapsed group's digit, e.g. collapsing group 1 turns "13" into
                // "3"; an empty string means no group is expanded, and ExpandGroups then does
                // nothing.
                if (expanded_items.contains(String.valueOf(groupPosition))) {
                    expanded_items = expanded_items.replace(String.valueOf(groupPosition), "");
                    sharedprefs.edit().putString("events_list_expanded_items", expanded_items).apply();
                }


            }
        });

        // The swipe container is part of the hosting activity's layout rather than this fragment's
        // view, so it is found through the window decor view and is shared with other screens such
        // as HelpFragment.
        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
        // Stops any spinner still running from a previous screen.
        swipeLayout.setRefreshing(false);


        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("mine", "events onrefresh");
                updateData();
            }
        });

        //if app is launched from notification, we set boolean to "true" to use later after task is completed
        launched_from_notification = sharedprefs.getBoolean("launched_from_notif", false);
        // The preference flag is cleared at once so a later recreation of the view does not
        // refresh again, while the field keeps the value for DataUpdated.
        if (launched_from_notification) {
            sharedprefs.edit().putBoolean("launched_from_notif", false).apply();

            // The spinner is started by hand because no swipe gesture triggered this refresh.
            swipeLayout.setRefreshing(true);
            updateData();
        }

        return rootView;
    }

    private Toolbar getToolBar() {

        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    /**
     * Records this screen's drawer index on MainActivity and, when the drawer fragment's list view
     * exists and has an adapter, tells that adapter to highlight the same row.
     */
    private void setNavDrawerSelected() {
        //if not a Homeroom activity
        if (position > 0) {
            MainActivity.setSelected(position);
            NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

            //if the navigation drawer exists, we set the currently selected item, so it's highlighted
            if (mNavigationDrawerFragment.getView() != null) {
                ListAdapter nav_drawer_list_adapter = ((ListView) mNavigationDrawerFragment.getView()).getAdapter();
                if (nav_drawer_list_adapter != null) {
                    ((NavDrawerListAdapter) nav_drawer_list_adapter).setSelectedItem(position);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the data and a fresh adapter on every resume so the list shows database changes
        // made in the meantime; expansion is applied again because a newly set adapter starts with
        // every group collapsed.
        Log.d("mine", "events onResume");
        prepareListData();
        listAdapter = new EventsExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        listAdapter.notifyDataSetChanged();
        expListView.setAdapter(listAdapter);
        ExpandGroups();

        super.onResume();
    }

    private void updateData() {
        Log.d("mine", "events updateData()");
        // If no fragment tagged "utility" is attached, no update runs and a spinner started by the
        // caller stays on until DataUpdated is called.
        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");


		/*Progress Spinner stays on even after onRefresh() completes, so we have to trigger the external call here*/
        if (utilityfragment != null) {
            Log.d("mine", "events Fragment calling utilityfragment eventUpdate");
            utilityfragment.eventUpdate();
        }
    }

    public void DataUpdated() {
        Log.d("mine", "events DataUpdated");
        // Stops the spinner whether it was started by a swipe, by a notification launch or not at
        // all.
        swipeLayout.setRefreshing(false);

        //launch event immediately if coming from Event notification
        if (launched_from_notification && sharedprefs.getInt("event_notif_item_id", -1) != -1) {
            Intent i = new Intent(getActivity(), EventActivity.class);
            i.putExtra("eventid", sharedprefs.getInt("event_notif_item_id", -1));
            sharedprefs.edit().putInt("event_notif_item_id", -1).apply(); // reset notification item value
            startActivity(i);
        } else {
            // Otherwise calls onResume directly to rebuild the list from the updated database and
            // reapply the expanded groups.
            onResume();
        }


    }

    private void ExpandGroups() {
        if (expListView != null) {
            String expanded_items = sharedprefs.getString("events_list_expanded_items", "1");
            // Each character is parsed as one group index, so "13" expands groups 1 and 3;
            // expanding also fires the expand listener, which leaves the string unchanged because
            // the digit is already present.
            for (char position : expanded_items.toCharArray()) {
                expListView.expandGroup(Integer.parseInt(Character.toString(position)), true);
            }
        }

    }

    private void prepareListData() {

        // New list and map objects are created on every call, which is why onResume also builds a
        // new adapter instead of reusing the old one.
        listDataHeader = new ArrayList<>();

        listDataChild = new HashMap<>();


        listDataHeader.add(period[0]);
        listDataHeader.add(period[1]);
        listDataHeader.add(period[2]);
        listDataHeader.add(period[3]);


        List<Event> earlier_events = new ArrayList<>();
        List<Event> today_events = new ArrayList<>();
        List<Event> tomorrow_events = new ArrayList<>();
        List<Event> future_events = new ArrayList<>();

        eventsmanager = new EventsManager(getActivity());
        eventsmanager.open();
        // Reads every event within one open/close session; the rest of the method works on this
        // in-memory list.
        List<Event> items = eventsmanager.getAllEvents(true);
        eventsmanager.close();

        // Today, tomorrow and the day after tomorrow are formatted to date strings and parsed back
        // below, giving midnight of each day in the default time zone for the comparisons.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar cal;

        cal = Calendar.getInstance();
        String date_today = dateFormat.format(cal.getTime());

        cal.add(Calendar.DATE, 1);
        String date_tomorrow_str = dateFormat.format(cal.getTime());

        cal.add(Calendar.DATE, 1);
        String date_two_days_out_str = dateFormat.format(cal.getTime());

        // Each event is tested against every bucket separately, so it can land in several: one
        // that started yesterday and ends tomorrow goes into earlier, today and tomorrow, but not
        // future, because tomorrow's 23:59:59.999 is before midnight of the day after.
        for (int i = 0; i < items.size(); i++) {
            Event event = items.get(i);

            String eventstartdatestring = event.getStartDateTime();

			/*We separate the date from the date-time string "yyyy-MM-ddTHH:mm:00"*/
            String[] eventstartdatetime = eventstartdatestring.split("T", 2);
            // Keeps only the part before "T"; when there is no "T", the whole string is passed to
            // the parser.
            eventstartdatestring = eventstartdatetime[0];

            String eventenddatestring = event.getEndDateTime();

            String[] eventenddatetime = eventenddatestring.split("T", 2);
            eventenddatestring = eventenddatetime[0];

            try {
                Date today_date = dateFormat.parse(date_today);
                Date tomorrow_date = dateFormat.parse(date_tomorrow_str);

                Date two_days_out_date = dateFormat.parse(date_two_days_out_str);

                Date event_start_date = dateFormat.parse(eventstartdatestring);
                Date event_end_date = dateFormat.parse(eventenddatestring);

                // Moves the end to 23:59:59.999 of its last day so that a one-day event still ends
                // after that day's midnight. An event held only on the day after tomorrow starts
                // exactly at that midnight, fails the strict after test on its start, and reaches
                // future through its end.
                event_end_date = getEndOfDay(event_end_date);


                // Today: starts before tomorrow's midnight and ends after today's midnight.
                if (event_start_date.before(tomorrow_date) && event_end_date.after(today_date)) {

                    today_events.add(event);
                }

                // Earlier: any event that started before today, even one that is still running.
                if (event_start_date.before(today_date)) {

                    earlier_events.add(event);
                }


                if (event_start_date.before(two_days_out_date) && event_end_date.after(tomorrow_date)) {

                    tomorrow_events.add(event);
                }

                // Future: starts or ends after midnight of the day after tomorrow.
                if (event_start_date.after(two_days_out_date) || event_end_date.after(two_days_out_date)) {

                    future_events.add(event);
                }


            } catch (ParseException e) {
                // An event with an unparsable date is skipped and appears in no bucket.
                e.printStackTrace();
            }

        }


        // Header index 0 holds future events and index 3 holds earlier ones, so groups run from
        // latest to oldest.
        listDataChild.put(listDataHeader.get(0), future_events); // Future Events
        listDataChild.put(listDataHeader.get(1), tomorrow_events); // Tomorrow Events
        listDataChild.put(listDataHeader.get(2), today_events); // Today Events
        listDataChild.put(listDataHeader.get(3), earlier_events); // Earlier Events


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.mark_all_read_menu, menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Marks every event read in the database, then runs DataUpdated to stop any spinner and
        // rebuild the list. If the screen came from a notification and an item id is still stored,
        // that event is opened instead.
        if (item.getItemId() == R.id.mark_all_read) {
            eventsmanager = new EventsManager(getActivity());
            eventsmanager.open();
            int events_updated = eventsmanager.markAllEventsRead();
            eventsmanager.close();

            DataUpdated();
            Toast.makeText(getActivity(), events_updated + " Events marked as read", Toast.LENGTH_SHORT).show();
            return true;
        }

        // Returning false lets other handlers process menu items this fragment does not own.
        return false;
    }

    /**
     * Returns the same calendar day at 23:59:59.999 in the default time zone; the input Date is
     * left unchanged because the result is a new Date.
     */
    public Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}
