/*
 * Starts an asynchronous fetch of the irregular-word groups through the shared API client. The
 * wrapped result, or the failure, goes to the given Retrofit callback, which must not be null.
 */
package com.galbevel.buxue.model;

import com.galbevel.buxue.bean.IrregularWordGroup;
import com.galbevel.buxue.net.ApiClient;
import com.galbevel.buxue.net.data.BaseResponse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import retrofit2.Callback;

public final class IrregularWordModel {
    public final void loadData(Callback<BaseResponse<List<IrregularWordGroup>>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        ApiClient.Companion.getInstance().getService().getIrregularWords().enqueue(callback);
    }
}
