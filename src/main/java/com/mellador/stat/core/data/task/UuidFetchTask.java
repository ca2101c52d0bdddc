/*
 * Asks /stat/uuid for a uuid with a GET that carries no params. On success it saves the answer's
 * data through StatConfig and only then calls its TaskCallback, so the save has already happened
 * by the time onSuccess runs.
 */
package com.mellador.stat.core.data.task;

import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.TaskCallback;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.core.data.bean.Uuid;

/**
 * 向统计服务器申请 UUID，保存后回调。
 */
public class UuidFetchTask {
    private final TaskCallback callback;

    public UuidFetchTask(TaskCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.GET)
                .path("/stat/uuid")
                .build();
        OkHttp.getInstance().executeGet(params, new Result<Uuid>() {
            @Override
            public void onSuccess(SuccessResponse<Uuid> result) {
                // An answer with code 0 whose data is null or missing counts as a failure; nothing
                // is saved, and the caller sees the same onFail it gets for a network error.
                if (result.data == null) {
                    callback.onFail();
                    return;
                }
                StatConfig.getInstance().saveUuid(result.data);
                callback.onSuccess();
            }

            @Override
            public void onFail(FailResponse<Uuid> result) {
                callback.onFail();
            }
        });
    }
}
