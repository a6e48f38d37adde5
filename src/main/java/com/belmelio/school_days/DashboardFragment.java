/*
 * Builds the dashboard screen: today's date, a marquee line and a set of blocks whose counts come
 * from shared preferences, each opening a navigation drawer item when tapped. Loading is handed to
 * the fragment tagged "utility". updateData shows a full-screen overlay dialog and calls
 * dashboardUpdate, and DataUpdated is the completion path that dismisses the overlay, stops the
 * refresh spinner and rebuilds the blocks. onResume chooses a full or a limited update depending
 * on whether this is the first resume after onCreate and on the "dirty_data" preference. The
 * swipe-refresh container belongs to the activity window and is shared, so each block click
 * detaches this fragment's refresh listener from it before navigating.
 */
package com.belmelio.school_days;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelio.homeroom_library.DashboardBlock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DashboardFragment extends Fragment {

    /**
     * Found in the activity's window, not in this fragment's layout, and only set once
     * onCreateView has run.
     */
    private SwipeRefreshLayoutToolbarCompat swipeLayout;
    /**
     * Latest overlay shown while an update runs; dismissed by DataUpdated or onPause.
     */
    private Dialog overlayDialog;
    private SharedPreferences sharedprefs;
    /**
     * Drawer item requested through the "preselected_id" argument; 0 means the dashboard itself.
     */
    private int preselected_frag = 0;
    /**
     * True from onCreate until the first onResume, so that resume always does a full update.
     */
    private Boolean created_launch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("mine","dashboard onCreate");
        super.onCreate(savedInstanceState);

        // get the sharedpreferences for the app
        sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);

        // get the arguments for the fragment creation.
        preselected_frag = getArguments().getInt("preselected_id", 0);

        // if we need to select a new fragment
        if ( preselected_frag != 0 ) {
            // flag that the app was launched from a notification
            sharedprefs.edit().putBoolean("launched_from_notif", true).apply();
            // find the nav drawer fragment
            NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            // If no drawer fragment exists yet, nothing is selected here, but preselected_frag
            // stays nonzero, so onCreateView will not force the dashboard item.
            if ( mNavigationDrawerFragment != null ) {
                // select the appropriate item
                mNavigationDrawerFragment.selectItem(preselected_frag, false);
            }
        }
        created_launch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("mine","dashboard onCreateView");
        View rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        Toolbar toolbar = getToolBar();
        if ( toolbar != null ){
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            toolbar.setTitle("Dashboard");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // this is how you dynamically set the status bar color
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().
                findViewById(R.id.swipe_container);

        // The spinner starts at once and is cleared in DataUpdated.
        swipeLayout.setRefreshing(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("mine","dashboard onrefresh");
                // A manual swipe always requests the full, unlimited update.
                updateData(false);
            }
        });
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Swipe-refresh is disabled while the drawer is open, so a pull inside the drawer does not
        // start a reload.
        if ( mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen() ){
            // when the drawer is pulled out set Swipe Refresh to disabled
            swipeLayout.setEnabled(false);
        }

        if (mNavigationDrawerFragment != null) {
            // With no preselection the dashboard item is selected. Otherwise the notification's
            // selection stands, and the value is reset to 0 so a later view rebuild selects the
            // dashboard again.
            if ( preselected_frag == 0 ) {
                // ensure this is selected
                mNavigationDrawerFragment.selectItem(0, false);
            } else {
                preselected_frag = 0;
            }
        }
        SetupView(rootView);
        return rootView;
    }

    private Toolbar getToolBar(){
        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }
    @Override
    public void onResume() {
        Log.d("mine","dashboard onResume");

        // A null check guards against onResume running without a view having been created, when
        // swipeLayout is still unset.
        if ( swipeLayout != null ) {
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
            }
        }

        setNavDrawerSelected();

        // The first resume after onCreate loads everything; later resumes load everything only
        // when "dirty_data" is set, and otherwise ask for a limited update.
        if ( created_launch ) {
            // get the latest data when we first launch
            updateData(false);
            created_launch = false;
        } else {
            // if the dirty_data flag is set it means other parts of the app have updated data since
            // this fragment was last viewed.
            if ( sharedprefs.getBoolean("dirty_data", false) ) {
                // so refresh the data
                updateData(false);
                Log.d("mine","NOT Limiting data");
                // The flag is cleared after the full update is requested, so the next resume goes
                // back to the limited update.
                sharedprefs.edit().putBoolean("dirty_data", false).apply();
            } else {
                Log.d("mine","Limiting data");
                updateData(true);
            }
        }
        super.onResume();
    }

    // asks the utility fragment to load the latest data, showing an overlay meanwhile
    private void updateData(Boolean limit_items){
        // If no fragment is tagged "utility", no overlay is shown and no update starts, so
        // DataUpdated is not reached from here.
        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("utility");
        if ( utilityfragment != null ) {
            Log.d("mine","Dashboard Fragment calling utilityfragment dashboardUpdate");
            // A new cancelable panel-themed dialog is created on each call and overwrites the
            // stored reference.
            overlayDialog = new Dialog(getActivity(),
                    android.R.style.Theme_Panel);
            overlayDialog.setCancelable(true);
            overlayDialog.show();
            utilityfragment.dashboardUpdate(limit_items);
        }
    }

    private void setNavDrawerSelected() {
        // Position 0 is the dashboard's entry in the drawer list.
        int nav_drawer_position = 0;
        Log.d("mine","dashboard setNavDrawerSelected - "+nav_drawer_position);
        // update the selected item in the nav drawer if this class has been used to change view
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if ( mNavigationDrawerFragment != null && mNavigationDrawerFragment.getView() != null) {
            ListView nav_drawer_list = (ListView) mNavigationDrawerFragment.getView()
                    .findViewById(R.id.nav_drawer_list);
            // Selects the item in the drawer fragment and also marks it in the list adapter, so
            // the highlight matches.
            if (nav_drawer_list != null) {
                mNavigationDrawerFragment.selectItem(nav_drawer_position, false);
                ((NavDrawerListAdapter) nav_drawer_list.getAdapter())
                        .setSelectedItem(nav_drawer_position);
            }
        }
    }

    /**
     * Returns the English ordinal suffix. 11, 12 and 13 get "th"; otherwise the last digit
     * decides: 1 gives "st", 2 gives "nd", 3 gives "rd", and the rest give "th". For example, 22
     * gives "nd", 12 gives "th" and 31 gives "st".
     */
    private String getDayOfMonthSuffix(final int n) {
        switch (n) {
            case 11:
            case 12:
            case 13:
                return "th";
            default:
                switch (n % 10) {
                    case 1:
                        return "st";
                    case 2:
                        return "nd";
                    case 3:
                        return "rd";
                    default:
                        return "th";
                }
        }
    }

    /**
     * Completion callback for updateData: hides the overlay and spinner, then redraws from the
     * freshly stored preferences.
     */
    public void DataUpdated() {
        Log.d("mine","Dashboard DataUpdated");
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        // Assumes onCreateView has already set swipeLayout.
        swipeLayout.setRefreshing(false);
        // A dashboard in the back stack has no view; it sets its view up when it is shown.
        if (getView() != null) {
            SetupView(getView());
        }
    }

    private void SetupView(View rootView){
        // setup the view initially based on data
        Date date = new Date();
        // The day number is formatted on its own, then put into the pattern as a quoted literal
        // with its suffix. Day 22 gives the pattern "EEEE '22nd' MMMM": the weekday name, then
        // "22nd", then the month name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
        String day = dateFormat.format(date);
        String format_string = "EEEE '" + day + getDayOfMonthSuffix(Integer.parseInt(day))
                + "' MMMM";
        SimpleDateFormat fullDateFormat = new SimpleDateFormat(format_string, Locale.getDefault());
        TextView dateview = (TextView) rootView.findViewById(R.id.current_date);
        dateview.setText(fullDateFormat.format(date));

        // Captured by every block's click listener below.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        DashboardBlock eventblock = (DashboardBlock) rootView.findViewById(R.id.EventBlock);
        eventblock.setHasInteraction(getActivity(), false);
        eventblock.setColors(ContextCompat.getColor(getActivity(), R.color.event_color),
                ContextCompat.getColor(getActivity(), R.color.event_color));
        // Each title index into nav_drawer_items matches the drawer position its click listener
        // selects: 2 here, then 3, 4, 5 and 6 for the blocks that follow.
        eventblock.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[2]);
        // Counts are read from preferences with a default of 0 when the key is missing.
        eventblock.setFutureCount(sharedprefs.getInt("events_upcoming", 0),"Upcoming");
        int events_unread = sharedprefs.getInt("events_unread", 0);

        // The new-item badge is shown only for a positive unread count and is explicitly turned
        // off otherwise, because DataUpdated reapplies this setup to the existing view.
        if ( events_unread > 0 ) {
            eventblock.setNewItemOn(events_unread);
        } else {
            eventblock.setNewItemOff();
        }

        eventblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(2, true);
                // Detaches this fragment's refresh handler from the shared swipe container before
                // moving away, so later swipes do not call updateData here.
                swipeLayout.setOnRefreshListener(null);
            }
        });

        DashboardBlock noticesblock = (DashboardBlock) rootView.findViewById(R.id.NoticesBlock);
        noticesblock.setHasInteraction(getActivity(), false);
        noticesblock.setColors(ContextCompat.getColor(getActivity(), R.color.notices_color),
                ContextCompat.getColor(getActivity(), R.color.notices_color));
        noticesblock.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[3]);
        noticesblock.setFutureCount(sharedprefs.getInt("notes_today", 0),"Today");
        int notes_unread = sharedprefs.getInt("notes_unread", 0);

        if ( notes_unread > 0 ) {
            noticesblock.setNewItemOn(notes_unread);
        } else {
            noticesblock.setNewItemOff();
        }

        noticesblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(3, true);
                swipeLayout.setOnRefreshListener(null);
            }
        });

        DashboardBlock tasksblock = (DashboardBlock) rootView.findViewById(R.id.TasksBlock);
        tasksblock.setHasInteraction(getActivity(), false);
        tasksblock.setColors(ContextCompat.getColor(getActivity(), R.color.tasks_color),
                ContextCompat.getColor(getActivity(), R.color.tasks_color));
        tasksblock.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[4]);
        tasksblock.setFutureCount(sharedprefs.getInt("tasks_upcoming", 0),"Active");
        int tasks_unread = sharedprefs.getInt("tasks_unread", 0);

        if ( tasks_unread > 0 ) {
            tasksblock.setNewItemOn(tasks_unread);
        } else {
            tasksblock.setNewItemOff();
        }

        tasksblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(4, true);
                swipeLayout.setOnRefreshListener(null);
            }
        });

        // The info block shows no counts or badge, only a title and a click target.
        DashboardBlock infoblock = (DashboardBlock) rootView.findViewById(R.id.InfoBlock);
        infoblock.setHasInteraction(getActivity(), false);
        infoblock.setColors(ContextCompat.getColor(getActivity(), R.color.info_color),
                ContextCompat.getColor(getActivity(), R.color.info_color));
        infoblock.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[5]);

        infoblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(5, true);
                swipeLayout.setOnRefreshListener(null);
            }
        });

        DashboardBlock alertsblock = (DashboardBlock) rootView.findViewById(R.id.AlertsBlock);
        alertsblock.setHasInteraction(getActivity(), false);
        alertsblock.setColors(ContextCompat.getColor(getActivity(), R.color.alerts_color),
                ContextCompat.getColor(getActivity(), R.color.alerts_color));
        alertsblock.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[6]);
        int alerts_unread = sharedprefs.getInt("alerts_unread", 0);

        if ( alerts_unread > 0 ) {
            alertsblock.setNewItemOn(alerts_unread);
        } else {
            alertsblock.setNewItemOff();
        }

        alertsblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(6, true);
                swipeLayout.setOnRefreshListener(null);
            }
        });

        // The help block opens drawer position 7 and takes its title from literal characters, not
        // from nav_drawer_items.
        DashboardBlock helpblock = (DashboardBlock) rootView.findViewById(R.id.HelpBlock);
        helpblock.setHasInteraction(getActivity(), false,true);
        helpblock.setColors(ContextCompat.getColor(getActivity(), R.color.help_color),
                ContextCompat.getColor(getActivity(), R.color.help_color));
        helpblock.setFontToIcon();
        helpblock.setTitle("\uF013 / \uF059");

        helpblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.selectItem(7, true);
                swipeLayout.setOnRefreshListener(null);
            }
        });

        // only change this when different
        TextView marquee_text = (TextView) rootView.findViewById(R.id.marquee_text);
        // "default" acts as the unset marker: the layout's own text stays unless preferences hold
        // a different string, so a stored value of exactly "default" is also ignored.
        String sp_marquee_text = sharedprefs.getString("marquee_text","default");
        if (!sp_marquee_text.equals("default")) {
            marquee_text.setText(sp_marquee_text);
        }
    }

    @Override
    public void onPause() {
        // The overlay is closed when the fragment pauses, so it does not stay on screen after the
        // user leaves, even if DataUpdated has not yet arrived.
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        super.onPause();
    }
}
