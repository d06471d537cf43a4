/*
 * Holds one group of irregular words for display: a title and a description, both checked non-null
 * when constructed, the word entries in the list passed in, and an expand flag. Only the flag can
 * change after construction, and it starts false.
 */
package com.galbevel.buxue.bean;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class IrregularWordGroup {
    private final String form_title;
    private final String form_desc;
    /**
     * False until setExpand is called; nothing else in this class writes it.
     */
    private boolean expand;
    private final ArrayList<IrregularWordBean> list;

    public IrregularWordGroup(String form_title, String form_desc, ArrayList<IrregularWordBean> list) {
        Intrinsics.checkNotNullParameter(form_title, "form_title");
        Intrinsics.checkNotNullParameter(form_desc, "form_desc");
        Intrinsics.checkNotNullParameter(list, "list");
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

    public final ArrayList<IrregularWordBean> getList() {
        return this.list;
    }

    public final void setExpand(boolean expand) {
        this.expand = expand;
    }
}
