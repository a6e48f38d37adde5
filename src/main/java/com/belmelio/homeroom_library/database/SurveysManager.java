/*
 * Maps rows of the survey, question and option tables in a SQLite database from SurveysHelper to
 * Survey, Question and Option objects and back. Every method works through the db field, so open()
 * must be called before anything else. close() closes the helper. Questions point to their survey
 * through the "survey" column, and options point to their question through the "question" column.
 * deleteSurvey follows those links to remove the child rows. deleteExtraSurveys compares a given
 * id list with the stored ids and deletes each survey that is missing from the list, together with
 * its questions and options.
 */
package com.belmelio.homeroom_library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belmelio.homeroom_library.database.surveys.Option;
import com.belmelio.homeroom_library.database.surveys.Question;
import com.belmelio.homeroom_library.database.surveys.Survey;
import com.belmelio.homeroom_library.database.surveys.SurveysHelper;

import java.util.ArrayList;
import java.util.List;

public class SurveysManager {

    /**
     * Null until open() assigns the writable database; any query before that throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;
    /**
     * Created once in the constructor and kept for the manager's lifetime; open() and close() both
     * go through it.
     */
    private final SurveysHelper surveyshelper;

    public SurveysManager(Context context) {
        surveyshelper = new SurveysHelper(context);
    }

    public void open() throws SQLException {
        db = surveyshelper.getWritableDatabase();
    }

    public void close() {
        surveyshelper.close();
    }

    /**
     * Writes the survey's own id into the id column, so the row keeps the caller's id. Returns the
     * insert row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long createSurveyItem(Survey survey) {
        ContentValues values = new ContentValues();
        values.put("id", survey.getId());
        values.put("title", survey.getTitle());
        values.put("description", survey.getDescription());
        values.put("thankyou", survey.getThankyou());
        values.put("single", survey.getIsSingle());
        values.put("version", survey.getVersion());
        values.put("position", survey.getPosition());
        values.put("is_completed", survey.getIsCompleted());

        long id = db.insert("survey", null, values);

        return id;
    }

    /**
     * Reads only the first matching row into a new Survey, or returns null when the id is absent.
     */
    public Survey getSurvey(long survey_id) {

        String selectQuery = "SELECT  * FROM survey WHERE id = " + survey_id;
        Cursor c = db.rawQuery(selectQuery, null);
        Survey survey = null;

        // With no matching row moveToFirst() returns false and survey stays null.
        if (c != null && c.moveToFirst()) {

            survey = new Survey();
            survey.setId(c.getInt(c.getColumnIndex("id")));
            survey.setTitle((c.getString(c.getColumnIndex("title"))));
            survey.setDescription(c.getString(c.getColumnIndex("description")));
            survey.setThankyoun(c.getString(c.getColumnIndex("thankyou")));
            // single and is_completed are read back as text with getString, so the setters receive
            // strings for these columns.
            survey.setIsSingle(c.getString(c.getColumnIndex("single")));
            survey.setVersion(c.getInt(c.getColumnIndex("version")));
            survey.setPosition(c.getInt(c.getColumnIndex("position")));
            survey.setIsCompleted(c.getString(c.getColumnIndex("is_completed")));
        }
        if (c != null) c.close();

        return survey;
    }

    /**
     * Has no ORDER BY, so rows come back in SQLite's own order. An empty table gives an empty
     * list.
     */
    public List<Survey> getAllSurveys() {
        List<Survey> surveys = new ArrayList<Survey>();
        String selectQuery = "SELECT  * FROM survey";

        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty result, which skips the loop. The do-while reads the
        // first row before it moves on.
        if (c.moveToFirst()) {
            do {
                Survey survey = new Survey();
                survey.setId(c.getInt(c.getColumnIndex("id")));
                survey.setTitle((c.getString(c.getColumnIndex("title"))));
                survey.setDescription(c.getString(c.getColumnIndex("description")));
                survey.setThankyoun(c.getString(c.getColumnIndex("thankyou")));
                survey.setIsSingle(c.getString(c.getColumnIndex("single")));
                survey.setVersion(c.getInt(c.getColumnIndex("version")));
                survey.setPosition(c.getInt(c.getColumnIndex("position")));
                survey.setIsCompleted(c.getString(c.getColumnIndex("is_completed")));

                surveys.add(survey);
            } while (c.moveToNext());
        }
        c.close();
        return surveys;
    }

    /**
     * Ids come back sorted by the position column. deleteExtraSurveys uses this list as the set of
     * local surveys.
     */
    public List<Integer> getAllSurveyIDs() {
        List<Integer> surveyids = new ArrayList<Integer>();
        String selectQuery = "SELECT id FROM survey ORDER BY position";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                surveyids.add(c.getInt(c.getColumnIndex("id")));
            } while (c.moveToNext());
        }
        c.close();
        return surveyids;
    }

    /**
     * Matches the row by the survey's id and returns the number of rows changed, which is 0 when
     * no survey has that id.
     */
    public int updateSurvey(Survey survey) {
        ContentValues values = new ContentValues();
        values.put("id", survey.getId());
        values.put("title", survey.getTitle());
        values.put("description", survey.getDescription());
        values.put("thankyou", survey.getThankyou());
        values.put("single", survey.getIsSingle());
        values.put("version", survey.getVersion());
        values.put("position", survey.getPosition());
        values.put("is_completed", survey.getIsCompleted());

        // updating row
        return db.update("survey", values, "id = ?",
                new String[]{String.valueOf(survey.getId())});
    }

    /**
     * Deletes the survey row first. Its questions are still found afterwards because
     * getAllQuestionsForSurvey filters the question table by its survey column and never reads the
     * survey table.
     */
    public void deleteSurvey(int survey_id) {
        // deleting row
        db.delete("survey", "id = ?",
                new String[]{String.valueOf(survey_id)});

        List<Question> questions = getAllQuestionsForSurvey(survey_id);
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            // Options are removed only for questions whose type is exactly "multi"; options of any
            // other question type remain. getType() must not be null, because equals is called on
            // it.
            if (question.getType().equals("multi")) {
                List<Option> options = getAllOptionsForQuestion(question.getId());
                for (int x = 0; x < options.size(); x++) {
                    Option option = options.get(x);
                    deleteOption(option.getId());
                }
            }
            // Each question is deleted after its options, so every question id is still available
            // for the option lookup.
            deleteQuestion(question.getId());
        }

    }

    /**
     * True when at least one survey row has the same id as the given survey.
     */
    public boolean surveyExists(Survey survey) {
        boolean result = false;
        String selectQuery = "SELECT  * FROM survey WHERE id = " + survey.getId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst needs no check before getInt(0).
     */
    public int getSurveyCount() {
        Cursor mCount = db.rawQuery("select count(*) from survey", null);
        mCount.moveToFirst();
        int count = mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Example: server ids [1, 3] and stored ids [1, 2, 3] delete survey 2 and its questions and
     * options. The Integer elements are compared with equals.
     */
    public void deleteExtraSurveys(List<Integer> server_survey_ids) {
        List<Integer> db_surveys = getAllSurveyIDs();

        for (int i = 0; i < db_surveys.size(); i++) {
            if (!server_survey_ids.contains(db_surveys.get(i))) {
                deleteSurvey(db_surveys.get(i));
            }

        }
    }

    /**
     * Unlike createSurveyItem, no id is written here. The returned value is the new row id, or -1
     * on failure.
     */
    public long createQuestionItem(Question question) {
        ContentValues values = new ContentValues();
        values.put("question", question.getQuestion());
        values.put("type", question.getType());
        values.put("position", question.getPosition());
        values.put("survey", question.getSurvey());

        long id = db.insert("question", null, values);

        return id;
    }

    /**
     * Returns null when no question has this id; otherwise builds the Question from the first row.
     */
    public Question getQuestion(long question_id) {

        String selectQuery = "SELECT  * FROM question WHERE "
                + "id = " + String.valueOf(question_id);

        Cursor c = db.rawQuery(selectQuery, null);
        Question question = null;

        // As with getSurvey, a missing id returns null.
        if (c != null && c.moveToFirst()) {

            question = new Question();
            question.setId(c.getInt(c.getColumnIndex("id")));
            question.setQuestion(c.getString(c.getColumnIndex("question")));
            question.setType((c.getString(c.getColumnIndex("type"))));
            question.setPosition(c.getInt(c.getColumnIndex("position")));
            question.setSurvey(c.getInt(c.getColumnIndex("survey")));
        }
        if (c != null) c.close();

        return question;
    }

    /**
     * Returns every question of every survey, unordered; the list is empty when the table is.
     */
    public List<Question> getAllQuestions() {
        List<Question> questions = new ArrayList<Question>();
        String selectQuery = "SELECT  * FROM question";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setId(c.getInt(c.getColumnIndex("id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.setType(c.getString(c.getColumnIndex("type")));
                question.setPosition(c.getInt(c.getColumnIndex("position")));
                question.setSurvey(c.getInt(c.getColumnIndex("survey")));

                questions.add(question);
            } while (c.moveToNext());
        }
        c.close();
        return questions;
    }

    /**
     * Returns the survey's questions in ascending position, or an empty list when it has none.
     * deleteSurvey relies on this method to find the rows to remove.
     */
    public List<Question> getAllQuestionsForSurvey(Integer surveyid) {
        List<Question> questions = new ArrayList<Question>();
        String selectQuery = "SELECT  * FROM question"
                + " WHERE survey=" + surveyid + " ORDER BY "
                + "position ASC";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setId(c.getInt(c.getColumnIndex("id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.setType(c.getString(c.getColumnIndex("type")));
                question.setPosition(c.getInt(c.getColumnIndex("position")));
                question.setSurvey(c.getInt(c.getColumnIndex("survey")));

                questions.add(question);
            } while (c.moveToNext());
        }
        c.close();
        return questions;
    }

    /**
     * The array is sized from getCount before iterating, so it holds exactly one slot per row.
     * Example: three questions give an int[3] filled in position order, and none gives an empty
     * array.
     */
    public int[] getAllQuestionIdsForSurvey(Integer surveyid) {
        String selectQuery = "SELECT id FROM question"
                + " WHERE survey=" + surveyid + " ORDER BY "
                + "position ASC";

        Cursor c = db.rawQuery(selectQuery, null);
        int[] idArray = new int[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                // Column 0 is id, the only selected column.
                idArray[i] = c.getInt(0);
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return idArray;
    }

    /**
     * Returns rows changed, 0 when the question id is not stored.
     */
    public int updateQuestion(Question question) {
        ContentValues values = new ContentValues();
        values.put("id", question.getId());
        values.put("question", question.getQuestion());
        values.put("type", question.getType());
        values.put("position", question.getPosition());
        values.put("survey", question.getSurvey());

        // updating row
        return db.update("question", values, "id = ?",
                new String[]{String.valueOf(question.getId())});
    }

    /**
     * Removes only the question row; deleteSurvey deletes its options before calling this.
     */
    private void deleteQuestion(long question_id) {
        // deleting row
        db.delete("question", "id = ?",
                new String[]{String.valueOf(question_id)});
    }

    /**
     * True when any question row has the given question's id.
     */
    public boolean QuestionExists(Question question) {
        boolean result = false;
        String selectQuery = "SELECT  * FROM question WHERE id = " + question.getId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public int getQuestionCount() {
        Cursor mCount = db.rawQuery("select count(*) from question", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

    /**
     * Writes no id, like createQuestionItem, and returns the insert row id or -1.
     */
    public long createOptionItem(Option option) {
        ContentValues values = new ContentValues();
        values.put("option", option.getOption());
        values.put("question", option.getQuestion());
        values.put("position", option.getPosition());

        long id = db.insert("option", null, values);

        return id;
    }

    /**
     * Null when no option has this id.
     */
    public Option getOption(long option_id) {

        String selectQuery = "SELECT  * FROM option WHERE "
                + "id = " + option_id;

        Cursor c = db.rawQuery(selectQuery, null);
        Option option = null;

        if (c != null && c.moveToFirst()) {

            option = new Option();
            option.setId(c.getInt(c.getColumnIndex("id")));
            option.setOption(c.getString(c.getColumnIndex("option")));
            option.setQuestion((c.getInt(c.getColumnIndex("question"))));
            option.setPosition((c.getInt(c.getColumnIndex("position"))));
        }
        if (c != null) c.close();

        return option;
    }

    /**
     * Returns every option of every question, in no set order.
     */
    public List<Option> getAllOptions() {
        List<Option> options = new ArrayList<Option>();
        String selectQuery = "SELECT  * FROM option";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Option option = new Option();
                option.setId(c.getInt(c.getColumnIndex("id")));
                option.setOption(c.getString(c.getColumnIndex("option")));
                option.setQuestion(c.getInt(c.getColumnIndex("question")));
                option.setPosition(c.getInt(c.getColumnIndex("position")));

                options.add(option);
            } while (c.moveToNext());
        }
        c.close();
        return options;
    }

    /**
     * Returns the question's options in ascending position; deleteSurvey uses it to find the
     * options of "multi" questions.
     */
    public List<Option> getAllOptionsForQuestion(Integer questionid) {
        List<Option> options = new ArrayList<Option>();
        String selectQuery = "SELECT  * FROM option WHERE "
                + "question=" + questionid + " ORDER BY "
                + "position ASC";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Option option = new Option();
                option.setId(c.getInt(c.getColumnIndex("id")));
                option.setOption(c.getString(c.getColumnIndex("option")));
                option.setQuestion(c.getInt(c.getColumnIndex("question")));
                option.setPosition(c.getInt(c.getColumnIndex("position")));

                options.add(option);
            } while (c.moveToNext());
        }
        c.close();
        return options;
    }

    /**
     * Returns rows changed; 0 means the option id was not found.
     */
    public int updateOption(Option option) {
        ContentValues values = new ContentValues();
        values.put("id", option.getId());
        values.put("option", option.getOption());
        values.put("question", option.getQuestion());
        values.put("position", option.getPosition());

        // updating row
        return db.update("option", values, "id = ?",
                new String[]{String.valueOf(option.getId())});
    }

    /**
     * Called only from deleteSurvey, once per option of a "multi" question.
     */
    private void deleteOption(long option_id) {
        // deleting row
        db.delete("option", "id = ?",
                new String[]{String.valueOf(option_id)});
    }

    /**
     * True when any option row has the given option's id.
     */
    public boolean OptionExists(Option option) {
        boolean result = false;
        String selectQuery = "SELECT  * FROM option WHERE id = " + option.getId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Single-row count query, read like getSurveyCount.
     */
    public int getOptionCount() {
        Cursor mCount = db.rawQuery("select count(*) from option", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        return count;
    }

}
