package com.galbevel.buxue.widget;

/**
 * One word chip that can be put into a blank or into the answer row.
 */
public class BlankAnswer {

    private String content;
    private AnswerState state = AnswerState.unselect;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public AnswerState getState() {
        return state;
    }

    public void setState(AnswerState state) {
        this.state = state;
    }
}
