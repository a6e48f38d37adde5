/*
 * Drives the community section end to end against a local SchoolServer seeded with DATA: sign-in,
 * the topic and survey list, posting to a topic, and answering a survey. Tests that need the
 * server open it in try-with-resources so it is closed afterwards. signInAs clears the
 * "parent_logged_in" flag, then waits for a sign-in to set it again. Network work finishes off the
 * main thread, so checks poll with SchoolServer.waitFor. Assertions read the screens, the server's
 * stored JSON and the "schooldays_prefs" store the app writes.
 */
package com.belmelio.school_days;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.SurveysManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community screens and CommunitySectionUtilityFragment against the school-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunitySectionTest {

    /**
     * Seed data: two parents, one active and one not; two topics, the second sticky and without
     * messages; two surveys; and a stored response from the active parent to the second survey
     * only. Single quotes keep the literal readable and are swapped for double quotes to make
     * valid JSON.
     */
    private static final String DATA = ("{'parents': ["
            + "{'username': 'mary', 'password': 'pw', 'name': 'Mary Byrne', 'active': 'true'},"
            + "{'username': 'joe', 'password': 'pw2', 'name': 'Joe Hart', 'active': 'false'}],"
            + "'topics': ["
            + "{'id': 1, 'title': 'School trip', 'description': 'Plans for the trip', 'created_at': '2025-03-01T09:00:00',"
            + " 'modified_at': '2025-03-01T09:00:00', 'is_sticky': 'false', 'position': 1, 'messages': ["
            + "{'id': 1, 'message': 'Who is driving?', 'username': 'Joe Hart', 'created_at': '2025-03-01T09:00:00', 'modified_at': '2025-03-01T09:00:00'}]},"
            + "{'id': 2, 'title': 'Uniforms', 'description': 'New jumpers', 'created_at': '2025-03-02T09:00:00',"
            + " 'modified_at': '2025-03-02T09:00:00', 'is_sticky': 'true', 'position': 2, 'messages': []}],"
            + "'surveys': ["
            + "{'id': 5, 'title': 'Lunch survey', 'description': 'Tell us about lunch', 'thankyou': 'Thank you!', 'single': 'true',"
            + " 'version': 1, 'position': 1, 'questions': ["
            + "{'question': 'Is lunch good?', 'type': 'multi', 'options': ['Yes', 'No']},"
            + "{'question': 'What would you add?', 'type': 'text'}]},"
            + "{'id': 6, 'title': 'Sports day', 'description': 'Who comes', 'thankyou': 'Thanks', 'single': 'true',"
            + " 'version': 1, 'position': 2, 'questions': [{'question': 'Coming?', 'type': 'multi', 'options': ['Yes', 'No']}]}],"
            + "'survey_responses': [{'survey': 6, 'version': 1, 'username': 'mary', 'answers': '#1 Coming? : Yes', 'submitted_at': '2025-03-02T10:00:00'}]}")
            .replace('\'', '"');

    @Test
    public void signIn() throws Exception {
        // blank fields
        CommunitySectionActivity activity = Robolectric.buildActivity(CommunitySectionActivity.class).setup().get();
        // Clicking sign in with both fields empty puts an error on each field.
        activity.findViewById(R.id.signinbutton).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.usernamefield)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.passwordfield)).getError());

        // server down
        final TextView down = startSignIn("mary", "pw").findViewById(R.id.failed_text);
        // No server is running yet, so this attempt fails to connect and shows the
        // connection-failure string.
        SchoolServer.waitFor(() -> down.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.community_section_login_failed_connection), down.getText().toString());

        try (SchoolServer server = new SchoolServer(DATA)) {
            // wrong password
            final TextView failed = startSignIn("mary", "wrong").findViewById(R.id.failed_text);
            SchoolServer.waitFor(() -> failed.getVisibility() == View.VISIBLE);
            // A running server that rejects the password gives a different message from the
            // connection failure, and the logged-in flag stays false.
            assertEquals("Sign in failed: check your username and password.", failed.getText().toString());
            assertFalse(prefs().getBoolean("parent_logged_in", false));

            signInAs("mary", "pw");
            assertEquals("Mary Byrne", prefs().getString("parent_name", null));
            // After a good sign-in the display name is stored but the password is not kept in
            // preferences. The active flag is stored as the string "true", and the server has
            // recorded a session.
            assertFalse(prefs().contains("parent_password"));
            assertEquals("true", prefs().getString("user_is_active", null));
            assertTrue(server.stored().contains("\"sessions\""));

            // the section, then logout
            CommunitySectionActivity section = Robolectric.buildActivity(CommunitySectionActivity.class).setup().get();
            // Once signed in, a newly built activity shows the section list.
            assertNotNull(section.findViewById(R.id.community_section_list));
            // The logout menu item clears the logged-in flag and finishes the activity.
            shadowOf(section).clickMenuItem(R.id.logout);
            assertFalse(prefs().getBoolean("parent_logged_in", true));
            assertTrue(section.isFinishing());
        }
    }

    @Test
    public void sectionListsTopicsAndSurveys() throws Exception {
        try (SchoolServer server = new SchoolServer(DATA)) {
            signInAs("mary", "pw");
            CommunitySectionActivity activity = openSection();
            ExpandableListView list = activity.findViewById(R.id.community_section_list);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // Group 0 holds the topics and group 1 the surveys, two of each.
            assertEquals(2, adapter.getChildrenCount(0));
            assertEquals(2, adapter.getChildrenCount(1));
            // the sticky topic first; the other with its latest post
            assertEquals("Uniforms", rowText(list, 0, 0, R.id.topic_title));
            assertEquals("No posts yet", rowText(list, 0, 0, R.id.topic_latest_message_date));
            assertEquals("School trip", rowText(list, 0, 1, R.id.topic_title));
            // The last-post line takes the latest message's author and creation time, formatted as
            // hour:minute then day/month/year.
            assertEquals("Last post by Joe Hart at 09:00 on 01/03/2025", rowText(list, 0, 1, R.id.topic_latest_message_date));
            // only the survey already answered is marked submitted
            View lunch = adapter.getChildView(1, 0, false, null, list);
            View sports = adapter.getChildView(1, 1, false, null, list);
            assertEquals(View.GONE, lunch.findViewById(R.id.topic_submitted).getVisibility());
            assertEquals(View.VISIBLE, sports.findViewById(R.id.topic_submitted).getVisibility());

            // Clicking the already-submitted survey only shows a toast and opens nothing.
            clickChild(list, 1, 1);
            assertEquals("You've already completed this Survey.", ShadowToast.getTextOfLatestToast());
            clickChild(list, 0, 1);
            // A topic click starts TopicActivity with the topic's id in "topicid"; the unanswered
            // survey's click likewise passes its id in "surveyid".
            Intent topic = shadowOf(activity).getNextStartedActivity();
            assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
            assertEquals(1, topic.getIntExtra("topicid", 0));
            clickChild(list, 1, 0);
            assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("surveyid", 0));

            // a session the server no longer knows logs the parent out
            JSONObject data = new JSONObject(server.stored());
            // Dropping "sessions" from the file the server reads makes it forget the session the
            // app holds. The next section load is refused, and the app logs the parent out and
            // finishes.
            data.remove("sessions");
            Files.write(server.data.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            final CommunitySectionActivity refused = Robolectric.buildActivity(CommunitySectionActivity.class).setup().get();
            SchoolServer.waitFor(() -> refused.isFinishing());
            assertFalse(prefs().getBoolean("parent_logged_in", true));
        }
    }

    @Test
    public void topicPostsAndRefreshes() throws Exception {
        try (SchoolServer server = new SchoolServer(DATA)) {
            signInAs("mary", "pw");
            openSection();
            // TopicActivity is opened only after openSection has finished a refresh from the
            // server.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicid", 1);
            TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
            assertEquals("School trip", ((TextView) activity.findViewById(R.id.topic_header_title)).getText().toString());
            // An active parent gets the box for adding messages.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.add_message_container).getVisibility());
            final RecyclerView messages = activity.findViewById(R.id.topic_message_list);
            assertEquals(1, messages.getAdapter().getItemCount());

            final EditText box = activity.findViewById(R.id.add_message_text);
            box.setText("I can drive");
            activity.findViewById(R.id.topic_send_btn).performClick();
            // After the post reaches the server, the list grows to two messages and the box is
            // emptied. The stored message carries the parent's display name as its username.
            SchoolServer.waitFor(() -> messages.getAdapter().getItemCount() == 2);
            assertEquals("", box.getText().toString());
            assertTrue(server.stored().contains("\"message\": \"I can drive\""));
            assertTrue(server.stored().contains("\"username\": \"Mary Byrne\""));

            // a deactivated account gets the alert and no message box
            signInAs("joe", "pw2");
            assertEquals("false", prefs().getString("user_is_active", null));
            TopicActivity inactive = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
            assertEquals(View.GONE, inactive.findViewById(R.id.add_message_container).getVisibility());
            assertEquals("You account has been deactivated!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void surveyIsAnsweredAndSubmitted() throws Exception {
        try (SchoolServer server = new SchoolServer(DATA)) {
            signInAs("mary", "pw");
            openSection();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra("surveyid", 5);
            // The controller is kept so the same activity can be recreated later, as on a
            // configuration change.
            ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
            SurveyActivity activity = controller.get();
            assertEquals("Lunch survey", ((TextView) activity.findViewById(R.id.survey_header_title)).getText().toString());
            assertEquals("Is lunch good?", ((TextView) activity.findViewById(R.id.question_text)).getText().toString());
            ((RadioGroup) activity.findViewById(R.id.question_radio_group)).check(1);
            // click idles the main looper, so the page change has run before the next view lookup.
            click(activity, R.id.survey_next_button);
            ((EditText) activity.findViewById(R.id.question_text_entry_ET)).setText("More fruit");

            // answers are kept across recreation
            activity = controller.recreate().get();
            shadowOf(getMainLooper()).idle();
            assertEquals("What would you add?", ((TextView) activity.findViewById(R.id.question_text)).getText().toString());
            click(activity, R.id.survey_back_button);
            assertEquals(1, ((RadioGroup) activity.findViewById(R.id.question_radio_group)).getCheckedRadioButtonId());
            click(activity, R.id.survey_next_button);
            assertEquals("More fruit", ((EditText) activity.findViewById(R.id.question_text_entry_ET)).getText().toString());
            // On the last question the next button reads Submit.
            assertEquals("Submit", ((TextView) activity.findViewById(R.id.survey_next_button)).getText().toString());

            click(activity, R.id.survey_next_button);
            // Submission finishes asynchronously; the dialog appears once the server has accepted
            // it and shows the survey's thankyou text.
            SchoolServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            Dialog thanks = ShadowDialog.getLatestDialog();
            assertEquals("Thank you!", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
            // Answers are stored as one string with one line per question: "#n question : answer",
            // each ending with a newline.
            assertTrue(server.stored().contains("\"answers\": \"#1 Is lunch good? : No\\n#2 What would you add? : More fruit\\n\""));

            // the section then shows it submitted
            ExpandableListView list = openSection().findViewById(R.id.community_section_list);
            View lunch = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
            assertEquals(View.VISIBLE, lunch.findViewById(R.id.topic_submitted).getVisibility());
            // Reads straight from the local database, which is opened before the query and closed
            // after it.
            SurveysManager surveys = new SurveysManager(RuntimeEnvironment.getApplication());
            surveys.open();
            assertEquals("true", surveys.getSurvey(5).getIsCompleted());
            surveys.close();
        }
    }

    /**
     * The same preferences file the app writes, read through the application context so the tests
     * see the app's own values.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
    }

    private static CommunitySectionActivity startSignIn(String username, String password) {
        // Builds a fresh section activity, fills in the form and clicks sign in; it returns at
        // once without waiting for any result.
        CommunitySectionActivity activity = Robolectric.buildActivity(CommunitySectionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.usernamefield)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordfield)).setText(password);
        activity.findViewById(R.id.signinbutton).performClick();
        return activity;
    }

    private static void signInAs(String username, String password) {
        // Clearing the flag first makes the wait below see this sign-in rather than an earlier
        // one, so it succeeds only if this attempt works.
        prefs().edit().putBoolean("parent_logged_in", false).commit();
        startSignIn(username, password);
        SchoolServer.waitFor(() -> prefs().getBoolean("parent_logged_in", false));
    }

    /** Opens the signed-in section and waits for its update from the server. */
    private static CommunitySectionActivity openSection() {
        CommunitySectionActivity activity = Robolectric.buildActivity(CommunitySectionActivity.class).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.community_section_list);
        final SwipeRefreshLayoutToolbarCompat swipe = activity.findViewById(R.id.parent_swipe_container);
        // Waits until the refresh spinner stops and the survey group has rows, so assertions see
        // server data rather than an empty list.
        SchoolServer.waitFor(() -> !swipe.isRefreshing() && list.getExpandableListAdapter().getChildrenCount(1) > 0);
        return activity;
    }

    private static String rowText(ExpandableListView list, int group, int child, int id) {
        // Builds the row from the adapter rather than from the list's on-screen children, so no
        // group has to be expanded.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // performItemClick takes a flat list position, so the packed group/child position is
        // converted first; no row view is passed.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, position, 0);
    }

    private static void click(SurveyActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so the work the click posts runs before the next assertion.
        shadowOf(getMainLooper()).idle();
    }
}
