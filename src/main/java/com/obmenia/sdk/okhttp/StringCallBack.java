/*
 * Adapts OkHttp's background-thread callbacks into two abstract callbacks that run on the Android
 * main thread. onFailure and onResponse pack the outcome into a Message, with arg1 as the success
 * or error flag, arg2 as the HTTP code or 0, and obj as the body or error text. They post it to a
 * main-looper Handler, which calls onResponse(String) or onFail(int, Exception).
 */
package com.obmenia.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class StringCallBack implements Callback {
    private static final int NETWORKSUCCESS = 1;
    private static final int NETWORKERROR = 0;
    /**
     * Overwritten on each failed message, so it only ever holds the most recent error.
     */
    private Exception exception;
    public abstract void onFail(int httpCode,Exception exception);
    public abstract void onResponse(String jsonString);

    /**
     * Bound to the main looper, so subclasses may update UI inside onFail and onResponse.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // If the subclass's onResponse throws, the catch calls onFail with the same arg2,
                // so a 200 response can end up in onFail with httpCode 200.
                if(msg.arg1 == NETWORKERROR){
                    if (msg.obj != null){
                        exception = new Exception((String)msg.obj);
                    }else{
                        exception = new Exception("网络异常");
                    }
                    onFail(msg.arg2,exception);
                }else if(msg.arg1 == NETWORKSUCCESS){
                    onResponse((String) msg.obj);
                }
            }catch (Exception e){
                e.printStackTrace();
                onFail(msg.arg2,e);
            }


        }
    };

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            Message message = Message.obtain();
            message.obj = e.getMessage();
            // A read timeout reports code 408; any other IOException keeps arg2 at 0, the value
            // Message.obtain starts with.
            if (e instanceof SocketTimeoutException) {
                message.obj  = e.getMessage();
                message.arg2 = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
            // Connection failures replace the raw message with a prefixed retry hint and force the
            // code to 0.
            if (e instanceof ConnectTimeoutException || e instanceof ConnectException) {
                message.obj  = "请求服务器超时请稍后再试: "+e.getMessage();
                message.arg2 = 0;
            }
            message.arg1 = NETWORKERROR;
            handler.sendMessage(message);
        }catch (Exception e1){
        }
    }

    @Override
    public void onResponse(Call call, Response response)  {
        Message message = Message.obtain();
        try {
            // Only 200 counts as success; other codes such as 201 or 204 take the error path with
            // the body text as the message.
            if(response.code()==HttpURLConnection.HTTP_OK)
            {
                if (response.body() != null){
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    message.obj = response.body().string();
                    message.arg1 = NETWORKSUCCESS;
                }else{
                    message.obj = "数据异常 : response body is null";
                    message.arg1 = NETWORKERROR;
                }
            }
            else{
                if (response.body() != null){
                    message.obj = response.body().string();
                }else{
                    message.obj = "数据异常 : response body is null";
                }
                message.arg1 = NETWORKERROR;
            }
            // Set after both branches, so onFail receives the real HTTP status for non-200
            // responses.
            message.arg2 = response.code();
        }catch (Exception e){
            e.printStackTrace();
            message.obj = "数据异常 : "+e.getMessage();
            message.arg1 = NETWORKERROR;
            // Reading the body failed, so no usable status is passed on.
            message.arg2 = 0;
        }

        if (handler!=null){
            handler.sendMessage(message);
        }
    }
}
