package com.galbevel.buxue.bean;

import f.r.d.h_2;

import java.util.ArrayList;

/**
 * Holds one group of irregular-word entries with its title and description; expand is UI state
 * only and starts false until setExpand is called.
 */
public final class IrregularWordGroup {
    private final String form_title;
    private final String form_desc;
    private boolean expand;
    private final ArrayList<IrregularWordBean> list;

    /**
     * All three arguments are checked non-null, so a group always has a title, a description and a
     * list, even if the list is empty.
     */
    public IrregularWordGroup(String form_title, String form_desc, ArrayList<IrregularWordBean> list) {
        h_2.c(form_title, "form_title");
        h_2.c(form_desc, "form_desc");
        h_2.c(list, "list");
        this.form_title = form_title;
        this.form_desc = form_desc;
        this.list = list;
    }

    public final boolean getExpand() {
        return this.expand;
    }

    public final String getForm_desc() {
        return this.form_desc;
    }

    public final String getForm_title() {
        return this.form_title;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by this group.
     */
    public final ArrayList<IrregularWordBean> getList() {
        return this.list;
    }

    public final void setExpand(boolean expand) {
        this.expand = expand;
    }
}
