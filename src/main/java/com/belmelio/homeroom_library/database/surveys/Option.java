package com.belmelio.homeroom_library.database.surveys;

/**
 * Row model for the "option" table, which SurveysHelper creates from literal SQL: one answer choice
 * of a multiple-choice question.
 */
public class Option {

    // Option properties
    private int id;
    private String option = null;
    // id of the question this option belongs to
    private int question = 0;
    private int position = 0;

    // constructors
    public Option() {
    }

    // getters and setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getQuestion() {
        return question;
    }

    public void setQuestion(int question) {
        this.question = question;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
