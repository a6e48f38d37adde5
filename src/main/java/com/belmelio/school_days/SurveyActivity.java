/*
 * Shows one survey, question by question, and holds the user's answers while they work through it.
 * onCreate uses the "surveyid" extra to load the survey and its question ids through
 * SurveysManager. It adds a QuestionFragment at question 0 unless one survived a restore, and
 * sizes the answers array to the number of questions or takes it back from the saved state.
 * Question fragments read and write through getQuestionIDs, getAnswers and setAnswer. A headless
 * CommunitySectionUtilityFragment reports back through TaskCallbacks, and only onPostSubmit acts
 * on it.
 */
package com.belmelio.school_days;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.surveys.Survey;

public class SurveyActivity extends AppCompatActivity implements CommunitySectionUtilityFragment.TaskCallbacks {

    private Survey survey;
    /**
     * Parallel arrays: answers[i] holds the reply to the question whose id is question_ids[i].
     */
    private int[] question_ids;
    private String[] answers;
    /**
     * Held so the "Submitting" toast can be cancelled once the submit succeeds.
     */
    private Toast submittoast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); //animate entry in from the right
        setContentView(getLayoutResource());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.event_color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.event_color));
        }
        if (getSupportActionBar() != null) { //remember to use the appcompat toolbar settings so that it is consistent across versions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.survey_activity_name));
        }


        //get the ID of the survey which we're showing
        Bundle extras = getIntent().getExtras();
        // survey and question_ids are only set inside this block, and the title and the answers
        // array below rely on both, so the activity expects a "surveyid" extra.
        if (extras != null) {
            int surveyid = extras.getInt("surveyid");
            SurveysManager surveysmanager = new SurveysManager(this);
            surveysmanager.open();
            survey = surveysmanager.getSurvey(surveyid);
            // Get the IDs of the questions attached to the survey
            question_ids = surveysmanager.getAllQuestionIdsForSurvey(survey.getId());
            surveysmanager.close();
        }

        //Check that the activity is using the layout version
        //with the question_fragment container
        if (findViewById(R.id.question_fragment) != null) {

            //check if there is a saved instance of the question fragment
            Fragment q_fragment = getSupportFragmentManager().findFragmentByTag("question_frag");

            // After a configuration change the fragment manager restores the fragment under the
            // "question_frag" tag, so a fresh one is added only when none exists.
            if (q_fragment == null) {
                // Create a new Fragment to be placed in the activity layout
                Fragment questionFragment = new QuestionFragment();

                //start at the first question
                Bundle args = new Bundle();
                args.putInt("question_id", 0);
                questionFragment.setArguments(args);

                //add the fragment to its container using a FragmentManager and a FragmentTransaction
                getSupportFragmentManager().beginTransaction()
                                           .replace(R.id.question_fragment, questionFragment, "question_frag")
                                           .commit();
            }
        }

        TextView surveyTitle = (TextView) findViewById(R.id.survey_header_title);
        surveyTitle.setText(getSurveyTitle());

        //check if the activity is restoring from a saved state
        //if so load stored answers from the bundle
        if(savedInstanceState != null && savedInstanceState.containsKey("answers")) {
            // Brings back the answers given before the activity was recreated; they are saved in
            // onSaveInstanceState.
            answers = savedInstanceState.getStringArray("answers");
        } else {
            // One slot per question, each null until setAnswer fills it.
            answers = new String[question_ids.length];
        }

        FragmentManager fm = getSupportFragmentManager();

        //utility fragment to post the results
        CommunitySectionUtilityFragment utilityfragment = (CommunitySectionUtilityFragment) fm.findFragmentByTag("communityutility");
        // Looked up by tag so the utility fragment is added only once, even when the activity is
        // recreated.
        if (utilityfragment == null) {
            // add the fragment
            CommunitySectionUtilityFragment newUtilityFragment = new CommunitySectionUtilityFragment();
            getSupportFragmentManager().beginTransaction().add(newUtilityFragment, "communityutility").commit();
        }
    }


    /**
     * Shows the toast and keeps a reference to it for onPostSubmit to cancel.
     */
    void submitToast() {
        submittoast = Toast.makeText(this, "Submitting", Toast.LENGTH_SHORT);
        submittoast.show();
    }

    private int getLayoutResource() {
        return R.layout.survey_activity;
    }
    
    public int[] getQuestionIDs() {
        return question_ids;
    }

    public String[] getAnswers() {
        return answers;
    }

    /**
     * position indexes answers, so it must be from 0 up to question_ids.length - 1, otherwise
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setAnswer(int position, String answer) {
        answers[position] = answer;
    }

    private String getSurveyTitle() {
        return survey.getTitle();
    }

    public String getSurveyDesc() {
        return survey.getDescription();
    }

    public Survey getSurvey() {
        return survey;
    }

    @Override
    protected void onPause() {
        // Setting the transition here gives the reverse slide when the user leaves the survey.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); //animate exit out to the right
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the answer array so the check in onCreate can restore it.
        outState.putStringArray("answers", answers);
        super.onSaveInstanceState(outState);
    } //end onSaveInstanceState


    /**
     * This and the other empty TaskCallbacks methods are required by the interface; the activity
     * has nothing to do for them.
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
    public void onPostLogin(Boolean success, Boolean connection_issue) {

    }

    @Override
    public void onPostUpdate(Boolean auth_successful) {

    }

    @Override
    public void onPostSubmit(Boolean submit_successful, Boolean connection_issue) {
        Log.d("mine", "OnpostSubmit submit_successful - " + submit_successful + " connection_issue - " + connection_issue);
        // Both conditions must hold; on any failure nothing is shown here and the activity stays
        // open.
        if (submit_successful && !connection_issue) {
            if (submittoast != null) {
                submittoast.cancel();
            }
            // An explicit device-default light dialog theme is passed rather than the activity's
            // own theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            builder.setTitle("Success!");
            builder.setMessage(survey.getThankyou());
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    dialog.dismiss();
                    // The activity closes only after the user has acknowledged the survey's
                    // thank-you text.
                    SurveyActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onPostUpdateMessage(Boolean success, Boolean connection_issue) {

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
            // finishAfterTransition exists only from API 21, which is why this check and
            // @TargetApi are present; older versions simply finish.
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
