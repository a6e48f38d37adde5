/*
 * Shows the reminders returned by `RemindersManager.getAllLiveReminders(true)` as a scrolling
 * alerts list. When its view is built, it clears the alerts notification and its unread count,
 * colours the toolbar and status bar, highlights its navigation drawer entry, and wires the
 * activity's swipe container to ask the fragment tagged "utility" for fresh data. Items are
 * reloaded from the database on each view build and each resume, and `onResume` binds a new
 * `AlertsAdapter`. `DataUpdated` is the completion hook after a fetch: it rebinds and rebuilds the
 * view when the list has switched between empty and non-empty.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmelio.homeroom_library.database.RemindersManager;
import com.belmelio.homeroom_library.database.reminders.Reminder;

import java.util.List;

public class AlertsFragment extends Fragment {

    /**
     * Refilled by `prepareListData` on every call, so it holds whatever the database returned most
     * recently.
     */
    private List<Reminder> items;
    /**
     * Null whenever the no-items layout is showing; `onResume` and `DataUpdated` use that null to
     * tell which layout is current.
     */
    private RecyclerView recyclerView;
    private int position = 0;
    private SwipeRefreshLayoutToolbarCompat swipeLayout;
    private SharedPreferences sharedprefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        // Requires arguments to have been set; a missing "position" key falls back to drawer slot
        // 6.
        position = getArguments().getInt("position", 6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("mine", "Alerts OnCreateView");
        NotificationManagerCompat manager = NotificationManagerCompat.from(getActivity());
        // id of the alerts notification
        manager.cancel(3);
        sharedprefs.edit().putInt("alert_notif_count", 0).apply();

        Toolbar toolbar = getToolBar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.alerts_color));
            toolbar.setTitle("Alerts");
        }

        setNavDrawerSelected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.alerts_color));
        }

        // The swipe container belongs to the activity's window, not to this fragment's layout, so
        // the same view is reconfigured on each `onCreateView`.
        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){
                Log.d("mine","alerts on refresh");
                updateData();
            }
        });

        Boolean notif_launch = sharedprefs.getBoolean("launched_from_notif",false);
        // The flag is cleared before refreshing, so a later rebuild of this view does not refresh
        // again.
        if (notif_launch){
            sharedprefs.edit().putBoolean("launched_from_notif",false).apply();
            swipeLayout.setRefreshing(true);
            updateData();
        }

        prepareListData();
        View rootView;
        // The layout is chosen once per view build: an empty list gets a layout without a
        // `RecyclerView`.
        if (items.size()<1) {
            rootView = inflater.inflate(R.layout.alerts_fragment_no_items, container, false);
            recyclerView = null;
        }
        else {
            rootView = inflater.inflate(R.layout.alerts_fragment, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.alerts_list);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
        }

        return rootView;
    }

    private Toolbar getToolBar(){
        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    private void setNavDrawerSelected(){
        // A position of 0 or less leaves the drawer selection untouched.
        if (position>0) {
            MainActivity.setSelected(position);
            NavigationDrawerFragment mNavigationDrawerFragment;
            mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (mNavigationDrawerFragment.getView() != null) {
                ListView list_view = (ListView) mNavigationDrawerFragment.getView();
                ListAdapter nav_drawer_list_adapter = list_view.getAdapter();
                if (nav_drawer_list_adapter!=null) {
                    ((NavDrawerListAdapter) nav_drawer_list_adapter).setSelectedItem(position);
                }
            }

        }
    }

    @Override
    public void onResume(){
        Log.d("mine","alerts onResume");
        prepareListData();
        // The adapter is built even when `recyclerView` is null; it is only attached when the list
        // layout is showing.
        AlertsAdapter adapter = new AlertsAdapter(getActivity(), items);
        if (recyclerView!=null) {
            recyclerView.setAdapter(adapter);
        }
        super.onResume();
    }

    private void updateData(){
        Log.d("mine","alerts updateData()");
        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");
        // Without the "utility" fragment no update is requested.
        if (utilityfragment!=null) {
            Log.d("mine","alerts Fragment calling utilityfragment eventUpdate");
            utilityfragment.alertsUpdate();
        }
    }

    public void DataUpdated() {
        Log.d("mine", "alerts DataUpdated");
        onResume();
        // Rebuilds the view when the inflated layout no longer fits the data. Example: the empty
        // layout is showing (`recyclerView` null, true) and the new items are non-empty (false);
        // true != false, so detach/attach reruns `onCreateView` and inflates the list layout.
        if (isAdded() && (recyclerView == null) != items.isEmpty()) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
        // Relies on `swipeLayout` set in `onCreateView`, so this must only run after the view was
        // built.
        swipeLayout.setRefreshing(false);
    }

    private void prepareListData() {
        // Each load opens and closes its own manager around the single query.
        RemindersManager alertsmanager = new RemindersManager(getActivity());
        alertsmanager.open();
        items = alertsmanager.getAllLiveReminders(true);
        alertsmanager.close();
    }
}
