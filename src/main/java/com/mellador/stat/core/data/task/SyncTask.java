/*
 * Posts the saved uuid with the app name, channel and version to /stat/sync. Unlike the other
 * tasks, it takes no callback, so its caller never learns the outcome and a failure is only
 * logged.
 */
package com.mellador.stat.core.data.task;

import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.utils.Log;

/**
 * 把已保存的 UUID 与应用名、渠道、版本同步到统计服务器。
 */
public class SyncTask {

    public void execute() {
        StatConfig config = StatConfig.getInstance();
        // All four values are read from StatConfig when execute runs, so a sync made right after a
        // uuid is saved sends the new uuid.
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .path("/stat/sync")
                .addParams("uuid", config.getUuid())
                .addParams("appName", config.getAppName())
                .addParams("channel", config.getChannel())
                .addParams("version", config.getVersionName())
                .build();
        OkHttp.getInstance().executePost(params, new Result<Object>() {
            @Override
            public void onSuccess(SuccessResponse<Object> result) {
            }

            @Override
            public void onFail(FailResponse<Object> result) {
                // The log line holds the server's non-zero code and message, for example "sync
                // failed: 403 banned", or Result.NETWORK_ERROR when no answer came.
                Log.e("sync failed: " + result.code + " " + result.msg);
            }
        });
    }
}
