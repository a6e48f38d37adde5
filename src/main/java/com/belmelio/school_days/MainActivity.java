/*
 * Hosts the section fragments in one container and switches among them from the navigation drawer.
 * onCreate does the following: adds the container-less "utility" fragment if missing, restores the
 * title and sets up the drawer. On a fresh start it adds the dashboard, passing any section chosen
 * by a notification intent. It also starts the shared refresh spinner and opens onboarding until
 * its preference flag is set. Drawer selections replace the container with a new section fragment
 * on the back stack, and update the title and the static selection that sections also set through
 * setSelected. onPostExecute, the utility fragment's completion callback, sends a section name to
 * that section's DataUpdated and then tells the drawer to refresh.
 */
package com.belmelio.school_days;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;

public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
            UtilityFragment.TaskCallbacks {

    /**
     * Found by id in onCreate and used afterwards by onCreateOptionsMenu and onPostExecute.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /* preselect a fragment from a notification */
    private int preselected_fragment_id;

    /* Holds the currently selected default frag.  1 for dashboard */
    private static int selected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("mine", "Main OnCreate");
        super.onCreate(savedInstanceState);

        // Check if UtilityFragment exists.  If not create it.
        UtilityFragment utilityfragment = (UtilityFragment) getSupportFragmentManager().findFragmentByTag("utility");
        // Looking up by tag first avoids a second utility fragment after recreation, because the
        // fragment manager restores fragments that were already added.
        if(utilityfragment == null) {
            Log.d("mine", "Util fragment was null create new one");
            UtilityFragment fragment = new UtilityFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, "utility").commit();
        }

        // Uses the title stored under the same key by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("title")) {
            mTitle = savedInstanceState.getCharSequence("title");
        } else {
            mTitle = getTitle();
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // A fresh start begins at the dashboard; only a recreation keeps the static selection.
        if (savedInstanceState == null) selected = 0;
        // check if Dashboard Fragment exists.  If not create it.
        if (selected == 0 &&
                getSupportFragmentManager().findFragmentByTag("dashboard") == null) {
            Log.d("mine", "Main Adding Dashboard");
            // checkIntent also sets preselected_fragment_id and resets the matching notification
            // count. The static selected survives activity recreation in the same process, so a
            // recreation on a section skips re-adding the dashboard.
            Boolean hasintent = checkIntent();
            // The dashboard gets "preselected_id" from the notification, e.g. notif_key "task"
            // gives 4; no key or an unknown key gives 0.
            DashboardFragment dashfrag = new DashboardFragment();
            Bundle args = new Bundle();
            if(hasintent) {
                args.putInt("preselected_id", preselected_fragment_id);
            }
            else {
                args.putInt("preselected_id", 0);
            }

            dashfrag.setArguments(args);
            // The dashboard is added without addToBackStack, so it is the base that popping the
            // whole back stack returns to.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                            R.anim.slide_in_up,R.anim.slide_out_up)
                    .add(R.id.container, dashfrag, "dashboard")
                    .commit();
        }

        // The swipe layout is part of this activity's layout and shared by every section. It
        // starts refreshing here, and a section turns it off, e.g. InfoFragment in onCreateView
        // and DataUpdated.
        final SwipeRefreshLayoutToolbarCompat swipeLayout = (SwipeRefreshLayoutToolbarCompat) findViewById(R.id.swipe_container);

        // Draws the spinner 110 pixels from the top, without scaling.
        swipeLayout.setProgressViewOffset(false, 0, 110);
        swipeLayout.setColorSchemeResources(R.color.event_color, R.color.notices_color, R.color.tasks_color, R.color.info_color, R.color.alerts_color, R.color.help_color);
        swipeLayout.setRefreshing(true);

        SharedPreferences preferences = getSharedPreferences("schooldays_prefs", MODE_PRIVATE);
        // Checked on every onCreate, so onboarding opens again until the flag is stored as true.
        if(!preferences.getBoolean("onboarding_complete", false)){
            Log.d("mine", "preferences.getBoolean(\"onboarding_complete\", false)" + preferences.getBoolean("onboarding_complete", false));
            // Onboarding has not been completed yet.
            Intent i = new Intent(this, OnBoarding.class);
            startActivity(i);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, boolean from_dash) {

        //replace the container fragment with the one for the selected position
        Bundle args = new Bundle();
        args.putInt("position", position);

        // from_dash forces the switch even for the current section. Example: with selected 3, a
        // drawer tap on row 3 does nothing, but a dashboard request for 3 with from_dash true
        // pushes a new NoticesFragment.
        if ((from_dash || selected != position)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            switch (position) {
                case 1:
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the
                    // dashboard, which is not on the back stack.
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); //dashboard
                    break;
                case 2:
                    // Each section gets a new fragment that replaces the container and goes on the
                    // back stack. Its tag is what onPostExecute later looks up.
                    EventsFragment eventfrag = new EventsFragment();
                    eventfrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, eventfrag, "events")
                            .addToBackStack("events")
                            .commit();
                    break;
                case 3:
                    NoticesFragment noticefrag = new NoticesFragment();
                    noticefrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, noticefrag, "notices")
                            .addToBackStack("notices")
                            .commit();
                    break;
                case 4:
                    TasksFragment taskfrag = new TasksFragment();
                    taskfrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, taskfrag, "tasks")
                            .addToBackStack("tasks")
                            .commit();
                    break;
                case 5:
                    InfoFragment infofrag = new InfoFragment();
                    infofrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, infofrag, "info")
                            .addToBackStack("info")
                            .commit();

                    break;
                case 6:
                    AlertsFragment alertfrag = new AlertsFragment();
                    alertfrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, alertfrag, "alerts")
                            .addToBackStack("alerts")
                            .commit();
                    break;
                case 7:
                    HelpFragment helpfrag = new HelpFragment();
                    helpfrag.setArguments(args);
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,
                                    R.anim.slide_in_up,R.anim.slide_out_up)
                            .replace(R.id.container, helpfrag, "help")
                            .addToBackStack("help")
                            .commit();
                    break;
                // Positions with no case, such as 0 for the header row, change no fragment but
                // still reach onSectionAttached.
                default:
                    break;
            }
            // Runs for every position that passes the check above, including ones the switch
            // ignores.
            onSectionAttached(position);
        }
    }

    private void onSectionAttached(int position) {
        // The title comes from the drawer's string array at the same index. Storing selected here
        // makes a repeated tap on this row a no-op.
        String[] listitems = getResources().getStringArray(R.array.nav_drawer_items);
        mTitle = listitems[position];
        selected = position;
        restoreActionBar();
    }

    private void restoreActionBar() {
        Toolbar toolbar = getToolBar();
        // A section shown again by Back sets the selection, so the title follows it.
        if (selected > 0) mTitle = getResources().getStringArray(R.array.nav_drawer_items)[selected];

        if(toolbar != null)
            toolbar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open the toolbar title is left as it is and the call falls through
        // to the superclass.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutResource() {
        // Layout for this activity, given to the base class.
        return R.layout.activity_main;
    }

    private Toolbar getToolBar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putCharSequence("title", mTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking on each resume clears the notification count for an intent that brought the
        // activity forward. The returned flag is ignored here, so no section is preselected on
        // resume.
        checkIntent();
    }

    /**
     * Maps notif_key to a section position: event 2, note 3, task 4, alert 6, and clears that
     * kind's stored notification count. No key, any other key or any exception in the block
     * returns false.
     */
    private boolean checkIntent() {

        try {
            Intent intent = getIntent();
            Log.d("mine", "Main with intent");
            String notification_key = intent.getStringExtra("notif_key");
            SharedPreferences preferences = getSharedPreferences("schooldays_prefs", MODE_PRIVATE);
            if(notification_key != null) {
                switch (notification_key) {
                    case "event":
                        preselected_fragment_id = 2;
                        // apply() stores the zero in the background without blocking this thread.
                        preferences.edit().putInt("event_notif_count", 0).apply();
                        return true;
                    case "note":
                        preselected_fragment_id = 3;
                        preferences.edit().putInt("note_notif_count", 0).apply();
                        return true;
                    case "task":
                        preselected_fragment_id = 4;
                        preferences.edit().putInt("task_notif_count", 0).apply();
                        return true;
                    case "alert":
                        preselected_fragment_id = 6;
                        preferences.edit().putInt("alert_notif_count", 0).apply();
                        return true;
                    default:
                        return false;
                }
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }

    /*
     * Replace the stored intent so checkIntent() sees the new one
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, getIntent would keep returning the first intent, and the onResume that
        // follows would recheck an old notification.
        setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {
        Log.d("mine", "mainActivity onPause");
        super.onPause();

    }

    /**
     * This callback and the two below do nothing; only onPostExecute acts on the utility
     * fragment's results.
     */
    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPostExecute(String receiver) {
        // receiver must be non-null, because a switch on a null String throws
        // NullPointerException. A name that matches no case changes no section, but the drawer is
        // still notified below.
        Log.d("mine", "mainActivity onPostExecute");

        // receiver names the section whose data was refreshed. A null lookup means that section is
        // not open; a section in the back stack is found too.
        switch (receiver) {
            case "Dashboard":
                DashboardFragment receiverFrag = (DashboardFragment) getSupportFragmentManager().findFragmentByTag("dashboard");
                if (receiverFrag != null) {
                    receiverFrag.DataUpdated();
                }
                break;
            case "Notices":
                NoticesFragment noticeFrag = (NoticesFragment) getSupportFragmentManager().findFragmentByTag("notices");
                if (noticeFrag != null) {
                    noticeFrag.DataUpdated();
                }
                break;
            case "Events":
                EventsFragment eventFrag = (EventsFragment) getSupportFragmentManager().findFragmentByTag("events");
                if (eventFrag != null) {
                    eventFrag.DataUpdated();
                }
                break;
            case "Tasks":
                TasksFragment taskFrag = (TasksFragment) getSupportFragmentManager().findFragmentByTag("tasks");
                if (taskFrag != null) {
                    taskFrag.DataUpdated();
                }
                break;
            case "Info":
                InfoFragment infoFrag = (InfoFragment) getSupportFragmentManager().findFragmentByTag("info");
                if (infoFrag != null) {
                    infoFrag.DataUpdated();
                }
                break;
            case "Alerts":
                AlertsFragment alertFrag = (AlertsFragment) getSupportFragmentManager().findFragmentByTag("alerts");
                if (alertFrag != null) {
                    alertFrag.DataUpdated();
                }
                break;
        }

        if(mNavigationDrawerFragment != null) {
            // Runs after every result, whichever section was updated.
            mNavigationDrawerFragment.notifyUpdate();
        }
    }


    /**
     * Lets a section that is shown again, such as InfoFragment, keep the shared selection in step
     * with what is on screen.
     */
    public static void setSelected(int selected_pos) {
        selected = selected_pos;
    }
}
