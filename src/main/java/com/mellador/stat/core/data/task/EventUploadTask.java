/*
 * Sends a batch of events in one POST to /stat/events and tells its TaskCallback only whether it
 * worked. Gson serialises the whole batch into a single JSON string form field, which is sent next
 * to the saved uuid. The events are held by reference until execute runs.
 */
package com.mellador.stat.core.data.task;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.TaskCallback;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.core.data.bean.Event;

import java.util.List;

/**
 * 把一批事件以 JSON 上报到统计服务器，按应答回调成功或失败。
 */
public class EventUploadTask {
    private final TaskCallback callback;
    private final List<Event> events;

    public EventUploadTask(TaskCallback callback, List<Event> events) {
        this.callback = callback;
        this.events = events;
    }

    public void execute() {
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .path("/stat/events")
                .addParams("uuid", StatConfig.getInstance().getUuid())
                .addParams("events", new Gson().toJson(events))
                .build();
        OkHttp.getInstance().executePost(params, new Result<Object>() {
            @Override
            public void onSuccess(SuccessResponse<Object> result) {
                // The answer's data is ignored; reaching onSuccess is enough to count the batch as
                // delivered.
                callback.onSuccess();
            }

            @Override
            public void onFail(FailResponse<Object> result) {
                callback.onFail();
            }
        });
    }
}
