/*
 * Gives a logged-in parent an expandable list of discussion topics and custom forms (surveys) read
 * from local databases, and everyone else a login form. The "parent_logged_in" preference picks
 * the layout and the behaviour. Network work goes through a headless
 * `CommunitySectionUtilityFragment` tagged "communityutility", which reports back through the
 * `TaskCallbacks` methods. A successful login stores the flag and recreates the activity, so the
 * list layout is inflated. An update either rebuilds the list or, when authentication fails,
 * clears the flag and closes the activity. The expanded groups are kept in preferences as a string
 * of group digits.
 */
package com.belmelio.school_days;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.TopicsManager;
import com.belmelio.homeroom_library.database.surveys.Survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunitySectionActivity extends AppCompatActivity implements CommunitySectionUtilityFragment.TaskCallbacks {

    private CommunitySectionExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    /**
     * Keys are the header strings from `listDataHeader`; values are topic ids for the first header
     * and survey ids for the second.
     */
    private HashMap<String, List<Integer>> listDataChild;
    private SharedPreferences sharedprefs;
    private ProgressDialog dialog;
    /**
     * Held from the sign-in click until `onPostLogin`, which stores it as "parent_username".
     */
    private String entered_username;
    private String entered_password;
    private SwipeRefreshLayoutToolbarCompat swipeLayout;
    /**
     * A panel-themed dialog shown over the activity during a refresh; `onPostUpdate` or `onPause`
     * dismisses it.
     */
    private Dialog overlayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mine", "CommunitySectionActivity onCreate");
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // `getLayoutResource` also assigns `sharedprefs`, so this call must come before every
        // other preference read in the activity.
        setContentView(getLayoutResource());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.community_section_title);
        }

        // The fragment is looked up by tag first, so a recreated activity reuses the existing one
        // instead of adding a second.
        CommunitySectionUtilityFragment utilityfragment =(CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
        if (utilityfragment==null){
            utilityfragment = new CommunitySectionUtilityFragment();
            getSupportFragmentManager().beginTransaction().add(utilityfragment, "communityutility").commit();
        }

        if (sharedprefs.getBoolean("parent_logged_in", false)) {
            Log.d("mine", "onCreate Parent logged in");
            swipeLayout = (SwipeRefreshLayoutToolbarCompat) findViewById(R.id.parent_swipe_container);
            // Places the refresh spinner 110 pixels from the top, presumably to clear the toolbar.
            swipeLayout.setProgressViewOffset(false,0,110);
            swipeLayout.setColorSchemeResources(R.color.notices_color, R.color.event_color);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateData();
                }
            });
            setupCommunitySection();
        } else {
            setupLoginPage();
        }
    }

    @Override
    public void onResume(){
        Log.d("mine","community section onResume");
        // Runs after `onCreate` too, so a logged-in parent gets a fresh update every time the
        // screen comes to the front.
        if (sharedprefs.getBoolean("parent_logged_in", false)) {
            updateData();
        }
        super.onResume();
    }

    private int getLayoutResource(){
        sharedprefs = getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        if (sharedprefs.getBoolean("parent_logged_in", false)){
            return R.layout.community_section;
        }
        else{
            return R.layout.community_section_login;
        }
    }

    private void setupLoginPage(){
        TextView failed_text = (TextView) findViewById(R.id.failed_text);
        failed_text.setVisibility(View.GONE);
        dialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setMessage("Please Wait...");

        TextView signinbuton = (TextView) findViewById(R.id.signinbutton);
        signinbuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText usernamefield = (EditText) findViewById(R.id.usernamefield);
                EditText passwordfield = (EditText) findViewById(R.id.passwordfield);
                // Both fields must be non-empty before the login request starts; otherwise each
                // blank field gets its own error.
                if ((usernamefield.length() > 0) && (passwordfield.length() > 0)) {
                    dialog.show();
                    // Looked up again at click time and added if absent, so login works even if
                    // the fragment is not there.
                    CommunitySectionUtilityFragment utilityfragment =(CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
                    if (utilityfragment==null){
                        utilityfragment = new CommunitySectionUtilityFragment();
                        getSupportFragmentManager().beginTransaction().add(utilityfragment, "communityutility").commit();
                    }
                    entered_username = usernamefield.getText().toString();
                    entered_password = passwordfield.getText().toString();
                    utilityfragment.LoginUser(entered_username,entered_password);
                } else {
                    if (usernamefield.length() <= 0) {
                        usernamefield.setError("This field can not be blank");
                    }
                    if (passwordfield.length() <= 0) {
                        passwordfield.setError("This field can not be blank");
                    }
                }
            }
        });
    }

    private void setupCommunitySection() {

        Log.d("mine","setupCommunitySection Method");
        prepareListData();

        expListView = (ExpandableListView) findViewById(R.id.community_section_list);
        expListView.setGroupIndicator(null);
        listAdapter = new CommunitySectionExpandableListAdapter(this, listDataHeader, listDataChild);
        listAdapter.notifyDataSetChanged();
        expListView.setAdapter(listAdapter);

        ExpandGroups();

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, final long id) {
                // Group 0 holds topic ids and group 1 holds survey ids, matching the header order
                // built in `prepareListData`.
                if (groupPosition==0) {
                    Intent i = new Intent(getApplicationContext(), TopicActivity.class);
                    Integer topicid = (Integer) listAdapter.getChild(groupPosition, childPosition);
                    i.putExtra("topicid", topicid);
                    startActivity(i);
                }
                else{
                    Integer surveyid = (Integer) listAdapter.getChild(groupPosition, childPosition);
                    SurveysManager surveysmanager = new SurveysManager(getApplicationContext());
                    surveysmanager.open();
                    Survey survey = surveysmanager.getSurvey(surveyid);
                    surveysmanager.close();
                    // The survey flags are strings, compared with "true". Only a survey that is
                    // both completed and single is refused; any other survey opens
                    // `SurveyActivity`.
                    if ((survey.getIsCompleted().equals("true"))&&(survey.getIsSingle().equals("true"))){
                        Toast toast = Toast.makeText(getApplicationContext(), "You've already completed this Survey.", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else{
                        Intent i = new Intent(getApplicationContext(), SurveyActivity.class);
                        i.putExtra("surveyid", surveyid);
                        startActivity(i);
                    }
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // The default "01" means both groups start expanded. Expanding appends the group's
                // digit only if it is not already there, so digits are not duplicated.
                String expanded_items = sharedprefs.getString("community_section_list_expanded_items","01");
                if (!expanded_items.contains(String.valueOf(groupPosition))) {
                    expanded_items += String.valueOf(groupPosition);
                    sharedprefs.edit().putString("community_section_list_expanded_items",expanded_items).apply();
                }
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                String expanded_items = sharedprefs.getString("community_section_list_expanded_items","01");
                // Removing the digit drops that group from the saved set. Example: collapsing
                // group 1 turns "01" into "0", and expanding it again gives "01".
                if (expanded_items.contains(String.valueOf(groupPosition))) {
                    expanded_items = expanded_items.replace(String.valueOf(groupPosition), "");
                    sharedprefs.edit().putString("community_section_list_expanded_items",expanded_items).apply();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a logged-in parent gets the menu with the logout item.
        if (sharedprefs.getBoolean("parent_logged_in", false)) {
            getMenuInflater().inflate(R.menu.community_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldLoadDetail = true;
        switch(item.getItemId()){
            case R.id.logout:
                // Logout clears the flag and closes the activity; returning true consumes the
                // selection instead of passing it to the superclass.
                shouldLoadDetail = false;
                sharedprefs.edit().putBoolean("parent_logged_in", false).apply();
                finish();
                break;
        }

        if(shouldLoadDetail){
            return super.onOptionsItemSelected(item);
        }
        else {
            return true;
        }
    }

    @Override
    protected void onPause(){
        // Plays the slide in the reverse direction of the one set in `onCreate`.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (overlayDialog!=null) {
            overlayDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * These callbacks are not used by this screen and are left empty.
     */
    @Override
    public void onProgressUpdate(int percent) {}

    @Override
    public void onCancelled() {}

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostLogin(Boolean success, Boolean connection_issue) {
        if (success){
            sharedprefs.edit().putBoolean("parent_logged_in", true).apply();
            sharedprefs.edit().putString("parent_username", entered_username).apply();
            // The session cookie signs later requests, so the password is not kept; one that an
            // earlier version kept is removed.
            sharedprefs.edit().remove("parent_password").apply();
            Toast toast = Toast.makeText(this, "Welcome " + sharedprefs.getString("parent_name","Name Missing"), Toast.LENGTH_SHORT);
            toast.show();
            // Recreating reruns `onCreate`, so `getLayoutResource` now sees the flag and inflates
            // the list layout with its swipe container.
            recreate();
        }
        else{
            TextView failed_text = (TextView) findViewById(R.id.failed_text);
            // The message distinguishes a connection problem from rejected credentials.
            if (connection_issue){
                failed_text.setText(R.string.community_section_login_failed_connection);
            } else {
                failed_text.setText(R.string.community_section_login_failed);
            }
            failed_text.setVisibility(View.VISIBLE);
        }
        // The progress dialog exists only once the login page was set up, hence the null check.
        if (dialog!=null){
            dialog.cancel();
        }
    }

    @Override
    public void onPostSubmit(Boolean submit_successful, Boolean connection_issue) {}

    @Override
    public void onPostUpdate(Boolean auth_success) {
        if (auth_success) {
            // `swipeLayout` is set only in the logged-in branch of `onCreate`; updates are
            // requested only from that state.
            swipeLayout.setRefreshing(false);
            if (overlayDialog!=null) {
                overlayDialog.dismiss();
            }
            // Rebuilds headers, children and the adapter from the database, then re-expands the
            // saved groups.
            setupCommunitySection();
        }
        else{
            // A failed authentication logs the parent out and closes the screen, so the next visit
            // shows the login form.
            sharedprefs.edit().putBoolean("parent_logged_in",false).apply();
            finish();
        }
    }

    @Override
    public void onPostUpdateMessage(Boolean success, Boolean connection_issue) {}

    private void updateData(){
        Log.d("mine","update Data method");
        CommunitySectionUtilityFragment CSutilityfragment = (CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
        if (CSutilityfragment!=null) {
            // The overlay is created fresh on each refresh, replacing the reference held by
            // `overlayDialog`.
            overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
            overlayDialog.setCancelable(true);
            overlayDialog.show();
            swipeLayout.setRefreshing(true);
            CSutilityfragment.PSMUpdate();
        }
    }

    private void ExpandGroups(){
        if (expListView!=null) {
            String expandeditems = sharedprefs.getString("community_section_list_expanded_items","01");
            // Each character is one group index. Example: "01" expands group 0 and then group 1,
            // with animation.
            for (char c : expandeditems.toCharArray()){
                expListView.expandGroup(Integer.parseInt(Character.toString(c)) , true);
            }
        }
    }

    /**
     * Headers come from string resources and children from two databases. Each manager is opened
     * and closed around a single id query.
     */
    private void prepareListData() {
        Log.d("mine", "prepare list data()");
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Integer>>();

        listDataHeader.add(getString(R.string.community_section_discussion_topic_header));
        listDataHeader.add(getString(R.string.community_section_custom_forms_header));


        TopicsManager topicmanager = new TopicsManager(this);
        topicmanager.open();
        List<Integer> topics = topicmanager.getAllTopicIDs();
        topicmanager.close();

        SurveysManager surveymanager = new SurveysManager(this);
        surveymanager.open();
        List<Integer> forms = surveymanager.getAllSurveyIDs();
        surveymanager.close();



        // The adapter finds each group's children by its header text, so the keys must be the same
        // strings as the headers.
        listDataChild.put(listDataHeader.get(0), topics); // Header, Child data
        listDataChild.put(listDataHeader.get(1), forms);


    }
}
