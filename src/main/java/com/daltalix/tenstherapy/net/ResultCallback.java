/*
 * Receives a request's success value or failure message, tagged with the request id.
 */
package com.daltalix.tenstherapy.net;

public interface ResultCallback<T> {

    void onResult(String method, T t);

    void onFailure(String method, String info);

}
