package com.galbevel.buxue.widget;

import java.util.ArrayList;

/**
 * A fill-in-the-blank question as the blank views show it: the sentence pieces and the chips.
 */
public class BlankSelectQuestion {

    private ArrayList<BlankItem> blankItems = new ArrayList<>();
    private ArrayList<BlankAnswer> blankAnswers = new ArrayList<>();

    public ArrayList<BlankItem> getQuestionBlankItems() {
        return blankItems;
    }

    public void setBlankItems(ArrayList<BlankItem> blankItems) {
        this.blankItems = blankItems;
    }

    public ArrayList<BlankAnswer> getBlankAnswers() {
        return blankAnswers;
    }

    public void setBlankAnswers(ArrayList<BlankAnswer> blankAnswers) {
        this.blankAnswers = blankAnswers;
    }
}
