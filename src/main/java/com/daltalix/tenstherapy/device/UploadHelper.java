/*
 * Collects multipart parameters in a map and posts them to a URL from a new thread through
 * FileUploader.postMultipart, reporting to the listener given at construction. Callers fill the
 * map returned by getParams before calling startUpload. The thread reads that same map by
 * reference, not a copy.
 */
package com.daltalix.tenstherapy.device;

import android.content.Context;

import com.daltalix.tenstherapy.callback.ResultListener;

import java.util.HashMap;

/**
 * 文件上传辅助类
 *
 */
public class UploadHelper {
    private Context context;
    private HashMap<String, Object>  params;
    private ResultListener callback;

    /**
     * The constructor already creates the map, so this returns it; callers add form fields and
     * File values to it.
     */
    public HashMap<String, Object> getParams(){
        if (params==null){
            params=new HashMap<>();
        }
        return  params;
    }

    public UploadHelper(Context context, ResultListener callback) {
        this.context = context;
        this.callback = callback;
        this.params=new HashMap<>();
    }

    /**
     * Each call starts a separate thread that posts the current map.
     */
    public void startUpload(String actionUrl){
       new UploadThread(actionUrl).start();
    }

    // 网络上传不能阻塞UI
    public class UploadThread extends Thread {
        private String url;
        public UploadThread(String url) {
            this.url=url;
        }
        @Override
        public void run() {
            try {
                // postMultipart returns as soon as the request is queued; the response reaches
                // callback later on OkHttp's thread.
                FileUploader.postMultipart(url, params, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        }
    }

}
