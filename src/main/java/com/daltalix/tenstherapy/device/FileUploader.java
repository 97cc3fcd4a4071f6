/*
 * Uploads pending therapy records to the server one at a time, and separately posts multipart
 * forms through OkHttp. uploadPendingDataWithRetry checks connectivity and reloads the pending
 * list from LocalDataStore. It sends only the first entry through ServerApi.saveTherapy and calls
 * itself again from onClose, so each round works on a fresh query. saveTherapy sets the uploaded
 * record's id to 1 before saving it, and getPendingTherapies selects only rows with id 0. Results
 * reach an optional ResultListener: "" when the list is empty, null when offline or on onMessage.
 * postMultipart builds a form from a parameter map and reports the response body or null
 * asynchronously.
 */
package com.daltalix.tenstherapy.device;

import android.content.Context;

import com.daltalix.tenstherapy.callback.ConnectionListener;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.net.ApiClient;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传离线数据和文件的工具类
 */
public class FileUploader {

	/**
	 * 逐条上传全部离线数据
	 */
	public static void uploadPendingData(final Context context){
		// Restricts uploading to Wi-Fi and passes no listener, so the outcome is not observed.
		uploadPendingDataWithRetry(context,true,null);
	}

	/**
	 * 有网络时逐条上传离线数据，每条上传成功后继续上传下一条
	 */
	public static void uploadPendingDataWithRetry(final Context context,final boolean wifiOnly,
												   final ResultListener callback){
		// 检查网络
		boolean isOnline = wifiOnly
				?NetworkUtils.isWifiConnected(context)
				:NetworkUtils.isNetworkConnected(context);

		//没有网络时不上传
		if(isOnline){

			// Reloaded on every round, so each recursive call sees rows saved by the previous
			// upload.
			List<TherapyInfo> therapyList = LocalDataStore.getInstance().getPendingTherapies();
			KLog.c("------------\u83b7\u53d6\u5230\u8981\u4e0a\u4f20\u7684\u79bb\u7ebf\u6570\u636e: "+therapyList.size());

			//如果还有则递归上传直到全部上传完毕
			if (therapyList.size()>0){
				// Only the first row is sent; the next round starts from onClose. A failed upload
				// or a refused reply stops the chain and reports null to callback.
				ServerApi.saveTherapy(false,therapyList.get(0), new ConnectionListener() {
					@Override
					public void onClose() {
						//上传成功，继续上传下一条
						uploadPendingDataWithRetry(context,wifiOnly,callback);
					}
					@Override
					public void onMessage(String message) {
						// 上传失败，上传中断
						if (callback!=null)callback.onResult(null);
					}
				});

			}else {
				// 全部上传完毕
				if (callback!=null)callback.onResult("");
			}
		}else {
			// 无网络上传中断
			if (callback!=null)callback.onResult(null);
		}
	}

	/**
	 * 以multipart请求异步上传参数和文件
	 * @param actionUrl       请求URL
	 * @param params          请求参数结构
	 * @param callback        返回上传结果
	 */
	public static void postMultipart(String actionUrl, HashMap<String, Object> params,
									 final ResultListener callback){
		try {

			// 拼接请求体，文件作为文件部分，其余参数作为字符串
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			// Values that are not a File become text parts through toString. A null value throws
			// NullPointerException here, which the catch below reports as null.
			for (String key : params.keySet()) {
				Object object = params.get(key);
				if (!(object instanceof File)) {
					builder.addFormDataPart(key, object.toString());
				} else {
					File file = (File) object;
					// Files are sent with the generic octet-stream type under their own file name.
					builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
				}
			}
			MultipartBody requestBody = builder.build();

			Request request = new Request.Builder()
					.url(actionUrl)
					.post(requestBody)
					.build();

			// 自定义超时时间
			OkHttpClient okHttpClient = ApiClient.getInstance().okHttpClient.newBuilder()
					.connectTimeout(20L, TimeUnit.SECONDS)
					.readTimeout(50L, TimeUnit.SECONDS)
					.writeTimeout(50L, TimeUnit.SECONDS)
					.build();

			// enqueue returns at once; OkHttp runs the request and invokes these methods on its
			// own worker thread.
			okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					KLog.c("--------------\u4e0a\u4f20\u5931\u8d25: " + e.toString());
					callback.onResult(null);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// isSuccessful means a 2xx status. Reading the body as a string consumes it
					// and closes the response.
					if (response.isSuccessful()){
						String resultString = response.body().string();
						callback.onResult(resultString);
					}else {
						KLog.c("--------------\u4e0a\u4f20\u5931\u8d25");
						// On a non-2xx status the body is never read, so the response is closed
						// here before null is reported.
						response.close();
						callback.onResult(null);
					}
				}
			});
		} catch (Exception e) {
			KLog.c(e.toString());
			// Errors while building the request, such as a malformed URL or a null value, are
			// reported as null. callback is dereferenced without a null check everywhere in this
			// method, so it must not be null.
			callback.onResult(null);
		}
	}
}
