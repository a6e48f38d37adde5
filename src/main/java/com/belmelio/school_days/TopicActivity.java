/*
 * Shows one discussion topic and its messages from the local database, lets the user post a reply
 * and reloads the topic from the server. The topic id comes from the launching intent. `onResume`
 * reads the topic and its messages through `prepareListData` and rebuilds the list and header from
 * them. Posting and refreshing both go to the headless fragment tagged "communityutility", whose
 * results come back through the `TaskCallbacks` methods. A successful post starts a refresh, and a
 * successful refresh runs `onResume` again. The `topic` field is only set once `onResume` has run.
 */
package com.belmelio.school_days;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.TopicsManager;
import com.belmelio.homeroom_library.database.discussiontopics.Topic;
import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;

import java.util.List;

public class TopicActivity extends AppCompatActivity implements CommunitySectionUtilityFragment.TaskCallbacks {

    /**
     * Stays 0 when the intent carries no extras, since it is never assigned then.
     */
    private int topicid;
    private List<TopicMessage> items;
    /**
     * `items` and `topic` are replaced on every `prepareListData` call, so a post uses the topic
     * id as of the last resume.
     */
    private Topic topic;

    private Context mcontext;
    /**
     * Created fresh by each `updateData` call and dismissed in `onPause` or when an update result
     * arrives.
     */
    private Dialog overlayDialog;
    /**
     * Never swiped by the user: only `updateData` and `onPostUpdateMessage` toggle its spinner.
     */
    private SwipeRefreshLayoutToolbarCompat swipeLayout;
    private RecyclerView recyclerView;
    private EditText submit_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; `onPause` plays the mirrored pair for leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        mcontext = this;
        setContentView(getLayoutResource());

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.notices_color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.notices_color));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.topic_activity_name));
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // `getInt` gives 0 when the "topicid" key is missing, the same value as when there are
            // no extras.
            topicid = extras.getInt("topicid");
        }

        recyclerView = findViewById(R.id.topic_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverse layout, item 0 is drawn at the bottom and the list opens scrolled to the
        // bottom. So whichever message the database returns first sits nearest the input box.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        //get swipe layout
        swipeLayout = findViewById(R.id.topic_swipe_container);
        // The spinner appears at offset 0 and comes to rest 110 pixels down, clear of the toolbar.
        swipeLayout.setProgressViewOffset(false, 0, 110);

        //The colors set below refresh progress animations
        swipeLayout.setColorSchemeResources(R.color.notices_color, R.color.event_color);
        //Disable Swipe refresh
        swipeLayout.setEnabled(false);
        // Swiping is disabled, so the spinner shows only while `updateData` runs.
        swipeLayout.setRefreshing(false);

        //read message box
        submit_message = findViewById(R.id.add_message_text);
        submit_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // `IME_NULL` is what a hardware Enter key reports, so both Enter and the
                // keyboard's Done action post the text.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (submit_message.getText().length() > 0) {
                        submitNewMessage(submit_message.getText().toString());
                    }
                }
                // Returning false lets the default editor action run as well, such as hiding the
                // keyboard on Done.
                return false;
            }
        });

        //submit button
        ImageView send_btn = findViewById(R.id.topic_send_btn);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. Whitespace-only text still counts as non-empty and is
                // posted.
                if (submit_message.getText().length() > 0) {
                    submitNewMessage(submit_message.getText().toString());
                }
            }
        });

        submit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // Warn and drop focus when no network is connected
                    if (!(networkInfo != null && networkInfo.isConnected())) {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(mcontext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                        alertbox.setTitle("No Internet Connection");
                        alertbox.setMessage("You can not post without an internet connection.\n\nPlease check your connection and try again.");
                        alertbox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        alertbox.show();
                        submit_message.clearFocus();
                    }
                }
            }
        });

        //start utillity
        CommunitySectionUtilityFragment utilityfragment = (CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
        // The fragment manager restores a tagged fragment after the activity is recreated, so one
        // is added only when none is found.
        if (utilityfragment == null) {
            CommunitySectionUtilityFragment utilityfragment_new = new CommunitySectionUtilityFragment();
            getSupportFragmentManager().beginTransaction().add(utilityfragment_new, "communityutility").commit();
        }

        //check if user account is active, if not, show alert
        SharedPreferences prefs = getSharedPreferences(
                "schooldays_prefs", Context.MODE_PRIVATE);
        // The flag is stored as a string. Only the exact value "false" blocks posting, and a
        // missing value defaults to "true".
        String status = prefs.getString("user_is_active", "true");
        if ( status.equals("false") ){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            builder.setTitle("You account has been deactivated!");
            builder.setMessage("Please contact the Schools Days app coordinator at your school for further information.");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            LinearLayout post_question_container = findViewById(R.id.add_message_container);
            // Removes the input bar so a deactivated user cannot post; the list's bottom margin
            // reserved for that bar is then set to 0.
            post_question_container.setVisibility(View.GONE);
            //change bottom recycler view margin
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            p.bottomMargin = 0;
        }


    }

    private int getLayoutResource() {
        return R.layout.topic_activity;
    }

    private void submitNewMessage(String message_text)
    {
        // Looks the fragment up again rather than caching it, so an instance recreated with the
        // activity is the one used.
        CommunitySectionUtilityFragment utilityfragment = (CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
        if (utilityfragment == null) {
            Log.d("mine","utility frag not found");
            utilityfragment = new CommunitySectionUtilityFragment();
            getSupportFragmentManager().beginTransaction().add(utilityfragment, "communityutility").commit();
        }
        // Uses `topic` from the last `onResume`, not `topicid`.
        utilityfragment.SubmitDiscussionTopicMessage(message_text, topic.getId());
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Dismissed so the refresh overlay does not stay up while the activity is paused.
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        //Reload the data and rebuild the adapter on every resume
        prepareListData();

        // List Header
        TextView topicTitle = (TextView) findViewById(R.id.topic_header_title);
        // Both header views read `topic`, which `prepareListData` has just set.
        TextView topicDescription = (TextView) findViewById(R.id.topic_header_description);

        topicTitle.setText(topic.getTitle());
        topicDescription.setText(topic.getDescription());

        // A new adapter is built over the freshly loaded list, instead of changing the old one, so
        // the rows always match the database.
        TopicAdapter adapter = new TopicAdapter(this, items);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        // Also reached when `onPostUpdateMessage` calls `onResume` directly after a successful
        // refresh.
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.topic_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Defaults to handled and defers to the superclass only for unknown items.
        boolean returnValue = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            updateData();
        } else if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, `finishAfterTransition` lets any shared-element return
                // transition play before closing.
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    private void prepareListData() {
        // Opens a new manager on each call and closes it once both the messages and the topic have
        // been read.
        TopicsManager topicsmanager = new TopicsManager(this);
        topicsmanager.open();
        items = topicsmanager.getAllTopicMessagesForTopic(topicid);
        topic = topicsmanager.getTopic(topicid);
        topicsmanager.close();
    }


    private void updateData() {
        // The spinner and the overlay dialog stay up until `onPostUpdateMessage` clears them.
        swipeLayout.setRefreshing(true);
        overlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        // Being cancelable, Back can dismiss the overlay, but the spinner keeps running until the
        // result arrives.
        overlayDialog.setCancelable(true);
        overlayDialog.show();

        //start utillity
        CommunitySectionUtilityFragment utilityfragment = (CommunitySectionUtilityFragment) getSupportFragmentManager().findFragmentByTag("communityutility");
        if (utilityfragment == null) {
            CommunitySectionUtilityFragment utilityfragment_new = new CommunitySectionUtilityFragment();
            getSupportFragmentManager().beginTransaction().add(utilityfragment_new, "communityutility").commit();
            // A fragment created here is used directly, since it cannot yet be found by its tag.
            utilityfragment = utilityfragment_new;
        }
        // Asks the server for this topic's messages. The outcome arrives in `onPostUpdateMessage`.
        utilityfragment.UpdateSingleTopicsMessage(topicid);
    }


    /**
     * This screen only reacts to submit and message-update results, so the other callbacks do
     * nothing.
     */
    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPostLogin(Boolean completed, Boolean network_error) {

    }

    @Override
    public void onPostUpdate(Boolean auth_succcess) {

    }

    @Override
    public void onPostSubmit(Boolean submit_successful, Boolean connection_issue) {
        // A successful post starts a full refresh. The new message appears once
        // `onPostUpdateMessage` reloads the list.
        if (submit_successful) {
            updateData();
        } else if (connection_issue) {
            Toast toast = Toast.makeText(this, getString(R.string.offline_text), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.submit_failed_text), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onPostUpdateMessage(Boolean update_successful, Boolean connection_issue) {
        // Runs for every outcome, so a failed refresh never leaves the spinner or overlay up.
        swipeLayout.setRefreshing(false);
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        if (update_successful) {
            //clear and onResume
            submit_message.getText().clear();
            submit_message.clearFocus();
            // Calls `onResume` directly to reload from the database and rebuild the header and
            // list.
            onResume();
        }
        else if (connection_issue) {
            Toast toast = Toast.makeText(this, getString(R.string.offline_text), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.update_failed_text), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
