/*
 * Shows one survey question and records the user's answer in the parent SurveyActivity. Which
 * question to show is an index into the activity's question id array, passed in the arguments or
 * restored from saved state. The question, and its options if it is multiple choice, are loaded
 * through SurveysManager and shown as a radio group or a text box. Back and Next replace this
 * fragment with a new one for the neighbouring index. On the last question, Submit marks the
 * survey completed, saves it, builds a text summary of every answer and passes it to
 * CommunitySectionUtilityFragment for submission.
 */
package com.belmelio.school_days;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmelio.homeroom_library.ProgressBarDeterminate;
import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.surveys.Option;
import com.belmelio.homeroom_library.database.surveys.Question;
import com.belmelio.homeroom_library.database.surveys.Survey;

import java.util.List;

public class QuestionFragment extends Fragment {

    /**
     * A position in the activity's question id array, not a database id, even though the argument
     * key is "question_id".
     */
    private int current_question = 0;
    private SurveysManager surveymanager;
    private SurveyActivity parent_activity;
    /**
     * Filled only for "multi" questions; option positions double as radio button ids and as stored
     * answers.
     */
    private List<Option> options;
    private EditText answerText = null;
    private Dialog overlayDialog;

    public QuestionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no argument this defaults to the first question.
        current_question = getArguments().getInt("question_id", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("mine", "question frag - onCreateView() with curr question " + current_question);
        View rootView = inflater.inflate(R.layout.survey_question_fragment, container, false);

        // A saved index from recreation takes priority over the original argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_question_id"))
            current_question = savedInstanceState.getInt("current_question_id");

        // get all questions in this survey
        parent_activity = (SurveyActivity) getActivity();
        int[] question_ids = parent_activity.getQuestionIDs();

        // previously input answers
        final String[] answers = parent_activity.getAnswers();

        // initialize survey manager and retrieve current question
        surveymanager = new SurveysManager(getActivity());
        surveymanager.open();

        // Maps the index to the real question id before the lookup.
        Question question = surveymanager.getQuestion(question_ids[current_question]);

        // get answer options if question is multi answer/multiple choice
        if (question.getType().equals("multi"))
            options = surveymanager.getAllOptionsForQuestion(question.getId());


        surveymanager.close();

        // survey title and progress bar position
        TextView survey_question_number = (TextView) rootView.findViewById(R.id.survey_question_number);
        // Shown 1-based. Example: index 2 of five questions passes 3 and 5 to the format string.
        survey_question_number.setText(String.format(getResources().getString(R.string.question_of_number), current_question + 1, question_ids.length));
        ProgressBarDeterminate progress_bar = (ProgressBarDeterminate) rootView.findViewById(R.id.progressBar);
        // The bar runs from 1 to the question count, so the first question already shows partial
        // progress.
        progress_bar.setMax(question_ids.length);
        progress_bar.setProgress(current_question + 1);

        TextView surveyDesc = (TextView) rootView.findViewById(R.id.survey_header_desc);
        surveyDesc.setText(parent_activity.getSurveyDesc());

        // question text
        TextView question_text = (TextView) rootView.findViewById(R.id.question_text);
        question_text.setText(question.getQuestion());

        // back and next buttons
        final Button back_button = (Button) rootView.findViewById(R.id.survey_back_button);
        final Button next_button = (Button) rootView.findViewById(R.id.survey_next_button);
        // Next stays disabled until an answer exists, whether restored below or entered by the
        // user.
        disableButton(next_button);

        // answers
        LinearLayout question_contents = (LinearLayout) rootView.findViewById(R.id.question_contents);
        // radio group and options
        if (question.getType().equals("multi")) {
            View radioGroupView = LayoutInflater.from(getActivity()).inflate(R.layout.question_radio_group, question_contents, false);
            question_contents.addView(radioGroupView);

            AppCompatRadioButton[] rb = new AppCompatRadioButton[options.size()];
            RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.question_radio_group);
            rg.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < options.size(); ++i) {
                Option option = options.get(i);
                rb[i] = new AppCompatRadioButton(getActivity());
                rb[i].setText(option.getOption());
                rb[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black95));
                // The option's list position becomes the radio button id, so the checked id is the
                // option index stored as the answer.
                rb[i].setId(i);
                rg.addView(rb[i]);
            }

            if (answers[current_question] != null) {
                // Restores an earlier choice by parsing the stored index back into a button id.
                rg.check(Integer.parseInt(answers[current_question]));
                enableButton(next_button);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Multiple-choice answers are saved immediately on selection. Example: picking
                    // the third option stores "2".
                    parent_activity.setAnswer(current_question, "" + checkedId);
                    enableButton(next_button);
                }
            });
        } else {
            // Text entry question
            View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.question_text_entry, question_contents, false);
            question_contents.addView(textEntryView);

            answerText = (EditText) rootView.findViewById(R.id.question_text_entry_ET);
            answerText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.black45));


            // A text answer typed earlier is put back into the box, and Next is enabled.
            if (answers[current_question] != null) {
                answerText.setText(answers[current_question]);
                enableButton(next_button);
            }

            answerText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Next is enabled only while the box holds at least one character.
                    if (s.toString().length() > 0)
                        enableButton(next_button);
                    else
                        disableButton(next_button);

                }
            });
        }

        // next/submit button actions
        if (!(current_question == question_ids.length - 1)) {
            // regular next button
            next_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text answers are saved only when Next is pressed (or in
                    // onSaveInstanceState); radio answers are already saved.
                    if (!question.getType().equals("multi"))
                        parent_activity.setAnswer(current_question, answerText.getText().toString());
                    closeKeyboard();
                    // create next fragment
                    final Fragment questionFragment = new QuestionFragment();

                    // Supply bundle with next question to new fragment
                    Bundle args = new Bundle();
                    // The replacement fragment is given the following index.
                    args.putInt("question_id", current_question + 1);
                    questionFragment.setArguments(args);

                    // proceed to next fragment
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.question_fragment, questionFragment, "question_frag").commit();
                }
            });
        } else {
            // submit button on last question
            next_button.setText(R.string.submit_button);
            // The last question's button becomes Submit and ends the survey.
            next_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();

                    if (!question.getType().equals("multi"))
                        parent_activity.setAnswer(current_question, (answerText.getText().toString()));

                    Survey survey = parent_activity.getSurvey();
                    // The completed flag is stored as the string "true".
                    survey.setIsCompleted("true");

                    parent_activity.submitToast();

                    // A panel-themed dialog is shown over the screen while submitting; onPause
                    // dismisses it.
                    overlayDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
                    overlayDialog.setCancelable(true);
                    overlayDialog.show();

                    // Save completion of survey to db
                    surveymanager = new SurveysManager(getActivity());
                    surveymanager.open();
                    // Reloads every question of the survey to build the summary, and saves the
                    // completed state first.
                    List<Question> questions = surveymanager.getAllQuestionsForSurvey(parent_activity.getSurvey().getId());
                    surveymanager.updateSurvey(survey);
                    surveymanager.close();

                    // Concatenate answers
                    String answer_string = "";
                    // Relies on answers[i] belonging to questions.get(i), so both lists must share
                    // one order.
                    for (int i = 0; i < questions.size(); i++) {
                        Question question = questions.get(i);
                        if (question.getType().equals("multi")) {
                            // Retrieve answer options from db
                            surveymanager = new SurveysManager(getActivity());
                            surveymanager.open();
                            List<Option> options = surveymanager.getAllOptionsForQuestion(question.getId());
                            surveymanager.updateSurvey(survey);
                            surveymanager.close();

                            // Converts the stored option index back to its text. Example: an
                            // answer of "1" gives options.get(1).getOption().
                            String option_text = options.get(Integer.valueOf(parent_activity.getAnswers()[i])).getOption();
                            // Each line reads "#<number> <question> : <answer>" followed by a
                            // newline; numbering starts at 1.
                            String individual_answer = "#" + (i + 1) + " " + question.getQuestion() + " : " + option_text + "\n";
                            answer_string += individual_answer;

                        } else {
                            String individual_answer = "#" + (i + 1) + " " + question.getQuestion() + " : " + parent_activity.getAnswers()[i] + "\n";
                            answer_string += individual_answer;
                        }
                    }

                    // Submit answers to server
                    CommunitySectionUtilityFragment utilityfragment = (CommunitySectionUtilityFragment) parent_activity.getSupportFragmentManager().findFragmentByTag("communityutility");
                    if (utilityfragment == null) {
                        utilityfragment = new CommunitySectionUtilityFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().add(utilityfragment, "communityutility").commit();
                    }
                    utilityfragment.SubmitSurveyResponse(survey.getId(), survey.getVersion(), answer_string);

                }
            });

        }

        // enable/disable back button depending on current question
        if (!(current_question == 0)) {
            // Back is usable on every question after the first.
            enableButton(back_button);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // create previous fragment
                    final Fragment questionFragment = new QuestionFragment();

                    // Supply bundle with previous question to new fragment
                    Bundle args = new Bundle();
                    // The replacement fragment is given the preceding index.
                    args.putInt("question_id", current_question - 1);
                    questionFragment.setArguments(args);

                    // go back to previous fragment
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.question_fragment, questionFragment, "question_frag").commit();
                }
            });
        } else {
            disableButton(back_button);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stores the index for recreation, and also writes any partly typed text answer to the
        // activity so it is not lost.
        state.putInt("current_question_id", current_question);
        if (answerText != null)
            parent_activity.setAnswer(current_question, answerText.getText().toString());
    }

    /**
     * Enabled and disabled states also differ in text colour, not just in clickability.
     */
    private void enableButton(Button btn) {
        btn.setEnabled(true);
        btn.setTextColor(ContextCompat.getColor(getActivity(), R.color.event_color));
    }

    private void disableButton(Button btn) {
        btn.setEnabled(false);
        btn.setTextColor(ContextCompat.getColor(getActivity(), R.color.black35));
    }

    // Close open keyboard if any
    private void closeKeyboard() {
        // The keyboard is hidden using the window token of whichever view has focus; with nothing
        // focused, nothing happens.
        View view = parent_activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) parent_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Dismiss (any) shown dialog when the fragment pauses
    @Override
    public void onPause() {
        // Dismisses the submit overlay if one was created, so it does not outlive the visible
        // fragment.
        if (overlayDialog != null)
            overlayDialog.dismiss();
        super.onPause();
    }

}
