package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.IrregularWordGroup;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import f.r.d.h_2;

import i.d_2;

import java.util.List;

public final class IrregularWordModel {
    /**
     * The request is queued on the shared API client's service and the callback receives the
     * grouped result.
     */
    public final void loadData(d_2<BaseResponse<List<IrregularWordGroup>>> callback) {
        h_2.c(callback, "callback");
        ApiClient.Companion_2.getInstance().getService().getIrregularWords().a(callback);
    }
}
