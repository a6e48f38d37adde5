package com.belmelio.homeroom_library.database.surveys;

/**
 * Row model for the "question" table, which SurveysHelper creates from literal SQL.
 */
public class Question {

    // Question properties
    private int id;
    private String question = null;
    /**
     * "multi" marks a multiple-choice question with rows in the option table; any other value is
     * answered with free text.
     */
    private String type = null;
    private int position = 0;
    // id of the survey this question belongs to
    private int survey = 0;

    // constructors
    public Question() {
    }

    // getters and setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }
}
