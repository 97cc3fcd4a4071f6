/*
 * Checks each ResultList from a request in order: a null result, a msg of zero or less, or null
 * data is delivered as an error, and anything else as a result. Errors thrown by the stream are
 * logged and delivered with the app's network error text.
 */
package com.daltalix.tenstherapy.net;

import com.android.volley.bean.ResultList;
import com.daltalix.tenstherapy.util.AppState;
import com.socks.library.KLog;

public class ResultSubscriber<T> extends BaseSubscriber {
    public ResultSubscriber() {
        super();
    }

    public ResultSubscriber(String method, ResultCallback callback) {
        super(method, callback);
    }

    public void handleResult(ResultList<T> info) {
        if (info == null) {//未获取到信息
            deliverError(method, null);
            return;
        }

        // msg carries the server's status; zero or negative counts as failure, and msgbox carries
        // its message.
        if (info.msg <= 0) {
            deliverError(method, info.msgbox);
            return;
        }

        if (info.data == null) {//解析失败
            deliverError(method, info.msgbox);
            return;
        }

        // Empty data is delivered as a success, the same as non-empty data.
        if (info.isEmpty()) {//服务器返回数据为空
            deliverResult(method, info);
        } else {
            deliverResult(method, info);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        KLog.c("接口请求报错--->" + method);
        KLog.a(e.toString());
        deliverError(method, AppState.getInstance().getNetworkErrorText());
    }

    @Override
    public void onNext(Object t) {
        // The unchecked cast expects ResultList items, as produced on the ApiClient.subscribe
        // path.
        handleResult((ResultList<T>) t);
    }
}
