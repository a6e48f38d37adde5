/*
 * Shows the user's homework tasks sorted into four due-date sections in an expandable list. The
 * data is rebuilt from the HomeworkManager database when the view is created, on every resume and
 * after a refresh. prepareListData must run before each adapter is built, because it replaces the
 * header list and map that the adapter reads. The open groups are kept in shared preferences as a
 * string of group digits: the expand and collapse listeners write it and ExpandGroups replays it.
 * Pull-to-refresh and notification launches ask the "utility" fragment to update, and DataUpdated
 * then ends the spinner and either opens the notified task or reloads the list.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.belmelio.homeroom_library.database.HomeworkManager;
import com.belmelio.homeroom_library.database.homework.HomeworkItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TasksFragment extends Fragment {

    private TasksExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private HashMap<String, List<HomeworkItem>> listDataChild;
    private HomeworkManager homeworkitemmanager;
    /**
     * Read from a shared-preferences flag in onCreateView and checked again in DataUpdated to
     * decide whether to open the notified task.
     */
    private boolean launched_from_notification = false;
    private SharedPreferences sharedprefs;
    private SwipeRefreshLayoutToolbarCompat swipeLayout;

    /**
     * Section names whose first four entries become the list headers in prepareListData.
     */
    private String[] period;

    // fragment postion in main navigation drawer
    private int position = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        setHasOptionsMenu(true); //add options menu items

        // Defaults to 4 when the argument is absent; getArguments itself must not be null here.
        position = this.getArguments().getInt("position", 4);


        Resources res = getResources();
        period = res.getStringArray(R.array.item_section_headers);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("mine", "Tasks OnCreateView");

        //clear the notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(getActivity());
        // Notification id 2 is cancelled and the stored task notification counter reset whenever
        // this view is created.
        manager.cancel(2);
        sharedprefs.edit().putInt("task_notif_count", 0).apply();


        final View rootView = inflater.inflate(R.layout.tasks_fragment, container, false);


        Toolbar toolbar = getToolBar();

        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tasks_color));
            toolbar.setTitle("Tasks");
        }

        setNavDrawerSelected();

        // change colour of status bar based on api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.tasks_color));
        }


        prepareListData();
        expListView = (ExpandableListView) rootView.findViewById(R.id.tasks_list);

        // Removes the default expand arrow, since the headers draw their own up or down text.
        expListView.setGroupIndicator(null);

        listAdapter = new TasksExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        // Must follow setAdapter, because expanding a group needs the adapter's groups to exist.
        ExpandGroups();


        // Listview child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Intent i = new Intent(TasksFragment.this.getActivity(), TaskActivity.class);
                // Passes the tapped task's id so TaskActivity can load that task.
                i.putExtra("taskid", ((HomeworkItem) listAdapter.getChild(groupPosition, childPosition)).getId());
                startActivity(i);

                return true;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                // The default "1" means only the tomorrow group starts open. Each open group is
                // stored as one character, so expanding group 0 and then group 3 gives "103".
                String expanded = sharedprefs.getString("tasks_list_expanded_items", "1");

                // The contains check keeps each group digit in the string only once.
                if (!expanded.contains(String.valueOf(groupPosition))) {

                    expanded += String.valueOf(groupPosition);

                    sharedprefs.edit().putString("tasks_list_expanded_items", expanded).apply();
                }
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

                String expanded = sharedprefs.getString("tasks_list_expanded_items", "1");

                if (expanded.contains(String.valueOf(groupPosition))) {

                    // Removes the group's digit; for example, collapsing group 0 in "103" leaves
                    // "13".
                    expanded = expanded.replace(String.valueOf(groupPosition), "");

                    sharedprefs.edit().putString("tasks_list_expanded_items", expanded).apply();
                }
            }
        });


        /****************** Swipe Refresh stuff ******************/
        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
        // The refresh layout is looked up in the activity window rather than in this fragment's
        // view.
        swipeLayout.setRefreshing(false);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.d("mine", "tasks onrefresh");
                updateData();
            }
        });

        // On a launch from a notification the flag is cleared first, so the forced refresh happens
        // only once; then the spinner is shown and an update requested.
        launched_from_notification = sharedprefs.getBoolean("launched_from_notif", false);
        if (launched_from_notification) {
            sharedprefs.edit().putBoolean("launched_from_notif", false).apply();
            swipeLayout.setRefreshing(true);
            updateData();
        }


        return rootView;
    }


    private Toolbar getToolBar() {

        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }


    /**
     * Updates current position in navigation drawer fragment
     */
    private void setNavDrawerSelected() {
        // A position of 0 selects nothing. Otherwise the drawer's list adapter is cast to
        // NavDrawerListAdapter so its row can be highlighted.
        if (position > 0) {
            MainActivity.setSelected(position);
            NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity()
                    .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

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
        Log.d("mine", "tasks onResume");

        // Reloads from the database and installs a new adapter, because prepareListData replaces
        // the lists the old adapter held; the groups are then re-expanded from preferences.
        prepareListData();
        listAdapter = new TasksExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        listAdapter.notifyDataSetChanged();
        expListView.setAdapter(listAdapter);

        ExpandGroups();
        super.onResume();
    }


    private void updateData() {
        Log.d("mine", "tasks updateData()");

        // Only a fragment tagged "utility" performs the update; if none is found, nothing happens
        // and the spinner stays as it was set.
        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");

        if (utilityfragment != null) {
            Log.d("mine", "tasks Fragment calling utilityfragment tasksUpdate");
            utilityfragment.taskUpdate();
        }

    }


    // Called after the task data has been updated
    public void DataUpdated() {
        Log.d("mine", "tasks DataUpdated");
        // With a notification launch and a stored task id other than -1, the id is reset to -1
        // before TaskActivity starts, so the task opens only once; otherwise the list is reloaded
        // through onResume.
        swipeLayout.setRefreshing(false);
        if (launched_from_notification && sharedprefs.getInt("task_notif_item_id", -1) != -1) {

            Intent i = new Intent(getActivity(), TaskActivity.class);
            i.putExtra("taskid", sharedprefs.getInt("task_notif_item_id", -1));
            sharedprefs.edit().putInt("task_notif_item_id", -1).apply();
            startActivity(i);
        } else {
            onResume();
        }
    }


    // Expand groups based on sharedpreferences
    private void ExpandGroups() {
        if (expListView != null) {

            String expanded = sharedprefs.getString("tasks_list_expanded_items", "1");

            // Each character is parsed as a single-digit group index and that group is expanded
            // with animation.
            for (char position : expanded.toCharArray()) {
                expListView.expandGroup(Integer.parseInt(Character.toString(position)), true);
            }

        }
    }


    /*
* Preparing the list data
*/
    private void prepareListData() {
        // Fresh collections on every call, so an existing adapter keeps the lists it was built
        // with.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add(period[0]); //future
        listDataHeader.add(period[1]); //tomorrow
        listDataHeader.add(period[2]); //today
        listDataHeader.add(period[3]); //earlier

        final List<HomeworkItem> earlier = new ArrayList<>();
        final List<HomeworkItem> today = new ArrayList<>();
        final List<HomeworkItem> tomorrow = new ArrayList<>();
        final List<HomeworkItem> future = new ArrayList<>();


        homeworkitemmanager = new HomeworkManager(getActivity());
        homeworkitemmanager.open();
        // The manager is opened and closed around this single read.
        List<HomeworkItem> tasks = homeworkitemmanager.getAllHomework(true);
        homeworkitemmanager.close();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); //get todays date for comparisson

        Calendar cal = Calendar.getInstance();
        // Today and tomorrow are formatted as yyyy-MM-dd text in the default time zone and
        // compared as strings against the due dates.
        String date_today = dateFormat.format(cal.getTime());    // Todays date

        cal.add(Calendar.DATE, 1);  //Add a day
        String date_tomorrow = dateFormat.format(cal.getTime());    // tomorrows date


        for (int i = 0; i < tasks.size(); i++) {

            HomeworkItem task = tasks.get(i);

            String duedatestring = task.getDateDue();

            // Drops everything from the first "T" on, keeping only the date part of a date-time
            // value.
            duedatestring = duedatestring.split("T", 2)[0];


            // Matching today's text first matters: a task due today parses to midnight, which is
            // before now and would otherwise be filed as earlier.
            if (duedatestring.equals(date_today)) {
                today.add(task);
            } else {

                try {
                    Date date_due = dateFormat.parse(duedatestring);

                    // A parsed due date is midnight of its day, so any earlier day falls before
                    // now. Tomorrow's midnight is after now and goes to tomorrow, and later days
                    // go to future.
                    if (date_due.before(new Date())) {
                        earlier.add(task);
                    } else {
                        if (duedatestring.equals(date_tomorrow)) {
                            tomorrow.add(task);
                        } else {
                            future.add(task);
                        }
                    }

                } catch (ParseException e) {
                    // A task whose due date cannot be parsed is placed in no section.
                    e.printStackTrace();
                }


            }


        }


        // The map is keyed by the header strings, so the adapter's lookups by header find these
        // lists.
        listDataChild.put(listDataHeader.get(0), future); // Header, Child data
        listDataChild.put(listDataHeader.get(1), tomorrow); // Header, Child data
        listDataChild.put(listDataHeader.get(2), today); // Header, Child data
        listDataChild.put(listDataHeader.get(3), earlier); // Header, Child data
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mark_all_read_menu, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.mark_all_read) {

            homeworkitemmanager = new HomeworkManager(getActivity());
            homeworkitemmanager.open();
            // The returned count of tasks marked as read is shown in the toast below.
            int marked = homeworkitemmanager.markAllHomeworkItemsRead();
            homeworkitemmanager.close();

            // Reuses DataUpdated to stop the spinner and reload the list; a pending notification
            // launch with a stored id opens that task instead.
            DataUpdated();

            Toast.makeText(TasksFragment.this.getActivity(), marked + " Tasks marked as read", Toast.LENGTH_SHORT).show();
            return true;
        }

        // Returning false leaves any other menu item for other handlers.
        return false;
    }


}
