/*
 * Each public method starts one AsyncTask: doInBackground calls UtilityFragment.request with the
 * application context and parses the answer or stores it through TopicsManager or SurveysManager,
 * then onPostExecute hands the result to whatever activity is attached at that moment. The context
 * and the preferences are captured in onAttach, so the methods must not be called before the first
 * attach. Each task passes a failed request to status(), which separates a server that answered
 * with an HTTP code from one that could not be reached (0). A manager is opened for each batch of
 * writes and closed in a finally block.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.TopicsManager;
import com.belmelio.homeroom_library.database.discussiontopics.Topic;
import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;
import com.belmelio.homeroom_library.database.surveys.Option;
import com.belmelio.homeroom_library.database.surveys.Question;
import com.belmelio.homeroom_library.database.surveys.Survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment, added by the community screens under the tag "communityutility", that signs
 * the parent in and fetches, posts and submits the community section's topics, messages and
 * surveys off the main thread, reporting to the activity it is attached to through TaskCallbacks.
 * It is retained, so a running request survives the activity being recreated.
 */
public class CommunitySectionUtilityFragment extends Fragment {

    /**
     * Implemented by the activity that holds this fragment.
     */
    public interface TaskCallbacks {
        void onPreExecute();
        void onProgressUpdate(int percent);
        void onCancelled();
        /**
         * connection_issue is true only when the failure came with no HTTP status; a server error
         * or an answer that cannot be parsed reports success false and connection_issue false.
         */
        void onPostLogin(Boolean success, Boolean connection_issue);
        /**
         * The flag is true on success, on an answer that cannot be parsed and on every request
         * failure except HTTP 401 and 403.
         */
        void onPostUpdate(Boolean auth_successful);
        /**
         * Shared by SubmitDiscussionTopicMessage and SubmitSurveyResponse, so the callback alone
         * does not tell which submit finished.
         */
        void onPostSubmit(Boolean submit_successful, Boolean connection_issue);
        /**
         * Reports the result of UpdateSingleTopicsMessage.
         */
        void onPostUpdateMessage(Boolean success, Boolean connection_issue);
    }

    /**
     * Set in onAttach and cleared in onDetach; every onPostExecute checks it for null, so a result
     * that arrives while no activity is attached is dropped.
     */
    private TaskCallbacks mCallbacks;
    /**
     * sharedprefs and appcontext are not cleared in onDetach, so a task that is still running
     * keeps using them after the activity is gone; the application context outlives any one
     * activity.
     */
    private SharedPreferences sharedprefs;
    private Context appcontext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement TaskCallbacks.
        mCallbacks = (TaskCallbacks) context;
        sharedprefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        appcontext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, which the running tasks reference, across configuration changes;
        // the next onAttach then points mCallbacks at the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Signs the parent in; the server's session cookie is kept by UtilityFragment.request, the
     * parent's name and whether the account is active in "parent_name" and "user_is_active".
     */
    public void LoginUser(final String username, final String password) {
        // AsyncTask.execute has to be called on the main thread, so each public method here must
        // be called there too.
        new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs on the
            // main thread after the background work ends.
            private boolean connection_issue = false;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Both values are URL-encoded so that characters such as & or = do not split
                    // the form body; for example a password "a&b" is sent as a%26b.
                    JSONObject parent = new JSONObject(UtilityFragment.request(appcontext, "community/login",
                            "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
                    // If "name" or "active" is missing, getString throws before apply runs, so
                    // nothing is saved and the login reports failure.
                    sharedprefs.edit().putString("parent_name", parent.getString("name"))
                            .putString("user_is_active", parent.getString("active")).apply();
                    return true;
                } catch (IOException e) {
                    Log.d("mine", "LoginUser failed: " + e.getMessage());
                    // For example a message "HTTP 500 for ..." gives 500, so connection_issue
                    // stays false; a timeout with any other message gives 0 and sets it.
                    connection_issue = status(e) == 0;
                } catch (JSONException e) {
                    Log.d("mine", "LoginUser bad answer: " + e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mCallbacks != null) {
                    mCallbacks.onPostLogin(success, connection_issue);
                }
            }
        }.execute();
    }

    /**
     * Stores the discussion topics with their messages and the surveys with their questions and
     * options, deleting those the server no longer lists. Reports false only when the server
     * refuses the session; without a connection the stored ones stay.
     */
    public void PSMUpdate() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Topics are stored before surveys, so a JSONException while reading the
                    // topics means the surveys are never read.
                    JSONObject answer = new JSONObject(UtilityFragment.request(appcontext, "community", null));
                    storeTopics(answer.getJSONArray("topics"));
                    storeSurveys(answer.getJSONArray("surveys"));
                } catch (IOException e) {
                    Log.d("mine", "PSMUpdate failed: " + e.getMessage());
                    // For example HTTP 401 gives false, telling the activity the session was
                    // refused; HTTP 500 or an unreachable server (0) gives true, so the stored
                    // data stays as it was.
                    return status(e) != 401 && status(e) != 403;
                } catch (JSONException e) {
                    Log.d("mine", "PSMUpdate bad answer: " + e.getMessage());
                }
                // An answer that cannot be parsed also ends here and is reported as a successful
                // authentication.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean auth_successful) {
                if (mCallbacks != null) {
                    mCallbacks.onPostUpdate(auth_successful);
                }
            }
        }.execute();
    }

    public void SubmitDiscussionTopicMessage(final String message, final int topic_id) {
        new AsyncTask<Void, Void, Boolean>() {
            private boolean connection_issue = false;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The response body is ignored: any answer that raises no IOException counts
                    // as posted. topic_id is an int, so only the message needs encoding.
                    UtilityFragment.request(appcontext, "community/message",
                            "topic_id=" + topic_id + "&message=" + URLEncoder.encode(message, "UTF-8"));
                    return true;
                } catch (IOException e) {
                    Log.d("mine", "SubmitDiscussionTopicMessage failed: " + e.getMessage());
                    connection_issue = status(e) == 0;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mCallbacks != null) {
                    mCallbacks.onPostSubmit(success, connection_issue);
                }
            }
        }.execute();
    }

    /**
     * Stores one topic and its messages as the server has them now.
     */
    public void UpdateSingleTopicsMessage(final int topic_id) {
        new AsyncTask<Void, Void, Boolean>() {
            private boolean connection_issue = false;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject topic = new JSONObject(UtilityFragment.request(appcontext, "community/topic?topic_id=" + topic_id, null));
                    TopicsManager topicsmanager = new TopicsManager(appcontext);
                    topicsmanager.open();
                    // The manager is closed in finally, so a JSONException thrown by storeTopic
                    // does not leave it open.
                    try {
                        storeTopic(topicsmanager, topic);
                    } finally {
                        topicsmanager.close();
                    }
                    return true;
                } catch (IOException e) {
                    Log.d("mine", "UpdateSingleTopicsMessage failed: " + e.getMessage());
                    connection_issue = status(e) == 0;
                } catch (JSONException e) {
                    Log.d("mine", "UpdateSingleTopicsMessage bad answer: " + e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mCallbacks != null) {
                    mCallbacks.onPostUpdateMessage(success, connection_issue);
                }
            }
        }.execute();
    }

    public void SubmitSurveyResponse(final int survey_id, final int version, final String answers) {
        new AsyncTask<Void, Void, Boolean>() {
            private boolean connection_issue = false;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // survey_id and version are ints, so only answers needs encoding.
                    UtilityFragment.request(appcontext, "community/survey", "survey_id=" + survey_id
                            + "&version=" + version + "&answers=" + URLEncoder.encode(answers, "UTF-8"));
                    return true;
                } catch (IOException e) {
                    Log.d("mine", "SubmitSurveyResponse failed: " + e.getMessage());
                    connection_issue = status(e) == 0;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mCallbacks != null) {
                    mCallbacks.onPostSubmit(success, connection_issue);
                }
            }
        }.execute();
    }

    /**
     * The HTTP status that UtilityFragment.request reported ("HTTP 401 for ..."), or 0 when the
     * server could not be reached.
     */
    private static int status(IOException e) {
        // String.valueOf turns a null message into "null", so startsWith cannot throw and such an
        // exception counts as 0.
        String message = String.valueOf(e.getMessage());
        // For example "HTTP 403 for community" splits on spaces into HTTP, 403, for and community,
        // and element 1 gives 403.
        return message.startsWith("HTTP ") ? Integer.parseInt(message.split(" ")[1]) : 0;
    }

    private void storeTopics(JSONArray topics) throws JSONException {
        TopicsManager topicsmanager = new TopicsManager(appcontext);
        topicsmanager.open();
        try {
            // Filled only as each topic is stored, so it holds just the ids that this answer
            // lists.
            List<Integer> topic_ids = new ArrayList<>();
            for (int i = 0; i < topics.length(); i++) {
                topic_ids.add(storeTopic(topicsmanager, topics.getJSONObject(i)));
            }
            // Reached only when every topic parsed; one JSONException skips it, so a partial
            // answer removes no topic.
            topicsmanager.deleteExtraTopicsAndMessages(topic_ids);
        } finally {
            topicsmanager.close();
        }
    }

    /**
     * Creates or updates the topic and its messages, deleting messages the server no longer has.
     *
     * @return the topic's id
     */
    private int storeTopic(TopicsManager topicsmanager, JSONObject json) throws JSONException {
        Topic topic = new Topic();
        // Each value is read with getInt or getString, so a missing key throws JSONException
        // before the topic is written.
        topic.setId(json.getInt("id"));
        topic.setTitle(json.getString("title"));
        topic.setDescription(json.getString("description"));
        topic.setCreatedAt(json.getString("created_at"));
        topic.setModifiedAt(json.getString("modified_at"));
        topic.setIsSticky(json.getString("is_sticky"));
        topic.setPosition(json.getInt("position"));
        // An existing topic is updated and a new one created, and both keep the id the server
        // sent.
        if (topicsmanager.topicExists(topic)) {
            topicsmanager.updateTopic(topic);
        } else {
            topicsmanager.createTopicItem(topic);
        }
        JSONArray messages = json.getJSONArray("messages");
        List<Integer> message_ids = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            TopicMessage message = new TopicMessage();
            message.setId(m.getInt("id"));
            message.setMessage(m.getString("message"));
            message.setUsername(m.getString("username"));
            // The message's topic is taken from the enclosing topic, not from the message JSON.
            message.setTopic(topic.getId());
            message.setCreatedAt(m.getString("created_at"));
            message.setModifiedAt(m.getString("modified_at"));
            if (topicsmanager.topicMessageExists(message)) {
                topicsmanager.updateTopicMessage(message);
            } else {
                topicsmanager.createTopicMessageItem(message);
            }
            message_ids.add(message.getId());
        }
        // Runs only after every message parsed; an earlier JSONException skips it, so no message
        // is deleted on a partial answer.
        topicsmanager.deleteExtraMessagesFromTopic(topic.getId(), message_ids);
        return topic.getId();
    }

    /**
     * A survey already stored at the same version is only updated, so the question ids a survey
     * screen holds stay valid; a new or changed one is stored again with its questions and options.
     */
    private void storeSurveys(JSONArray surveys) throws JSONException {
        SurveysManager surveysmanager = new SurveysManager(appcontext);
        surveysmanager.open();
        try {
            // Read once before the loop, so a survey created earlier in this loop is not in the
            // list; if the answer lists the same id twice, the second copy is deleted and stored
            // again.
            List<Integer> stored_ids = surveysmanager.getAllSurveyIDs();
            List<Integer> survey_ids = new ArrayList<>();
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject json = surveys.getJSONObject(i);
                Survey survey = new Survey(json.getInt("id"), json.getString("title"), json.getString("description"),
                        json.getString("thankyou"), json.getString("single"), json.getInt("version"),
                        json.getInt("position"), json.getString("completed"));
                survey_ids.add(survey.getId());
                // For example, stored survey 7 at version 2 with answer version 2 gets only its
                // row updated and skips the questions; answer version 3 sends it through delete
                // and create with all its questions and options. getSurvey is called only when the
                // id is already stored.
                if (stored_ids.contains(survey.getId()) && surveysmanager.getSurvey(survey.getId()).getVersion() == survey.getVersion()) {
                    surveysmanager.updateSurvey(survey);
                    continue;
                }
                surveysmanager.deleteSurvey(survey.getId());
                surveysmanager.createSurveyItem(survey);
                JSONArray questions = json.getJSONArray("questions");
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject q = questions.getJSONObject(j);
                    Question question = new Question();
                    question.setQuestion(q.getString("question"));
                    question.setType(q.getString("type"));
                    // The position comes from the index in the answer's array, not from the JSON,
                    // so the first question is stored at 0.
                    question.setPosition(j);
                    question.setSurvey(survey.getId());
                    // The question id is not read from the JSON; the value createQuestionItem
                    // returns, cast from long to int, becomes the parent key of the options.
                    int question_id = (int) surveysmanager.createQuestionItem(question);
                    // optJSONArray returns null when "options" is absent or is not an array, and
                    // the loop then stores no options, as for a free-text question.
                    JSONArray options = q.optJSONArray("options");
                    for (int k = 0; options != null && k < options.length(); k++) {
                        Option option = new Option();
                        option.setOption(options.getString(k));
                        option.setQuestion(question_id);
                        option.setPosition(k);
                        surveysmanager.createOptionItem(option);
                    }
                }
            }
            // Reached only when every survey parsed; survey_ids then holds each id in the answer,
            // whether it was kept or stored again.
            surveysmanager.deleteExtraSurveys(survey_ids);
        } finally {
            surveysmanager.close();
        }
    }
}
