/*
 * Sends a signed JSON POST on a pool worker thread and reports the outcome to a
 * CommonResponseListener. Callers configure the request with chained setters, then
 * netRequestPosExecute queues sendRequestToServer. That method reads the body from the IPostBody,
 * appends paramsMap as a query string, and signs the method, content type, URL and body with
 * HttpSigner. It then adds the signature header, the locale headers and any caller headers. The
 * HTTP callback logs the result and forwards success or failure to the listener, while a failure
 * that HttpSigner treats as a time issue starts the whole send again with the same maps.
 */
package com.cloud.baobabsland.http;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.http.listener.CommonResponseListener;
import com.cloud.baobabsland.http.listener.ResponseBaseListener;
import com.cloud.baobabsland.http.sign.HttpSigner;
import com.cloud.baobabsland.utils.AdLogUtil;
import com.cloud.baobabsland.utils.CollectionUtils;
import com.cloud.baobabsland.utils.CommonLogUtil;
import com.cloud.baobabsland.utils.CommonUtils;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.builder.RequestBuilder;
import com.transsion.http.impl.StringCallback;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class ServerRequest extends RequestBase<CommonResponseListener> {
    private String mUrl = "";
    private boolean mIsDebug = false;
    private SSLSocketFactory mSSLSocketFactory = null;
    /**
     * Must be set before execution. getPostBody is called before the try block, so a null provider
     * throws out of the pool task instead of reaching the listener.
     */
    private IPostBody mPostBody = null;

    public ServerRequest setPostBody(IPostBody postBody) {
        this.mPostBody = postBody;
        return this;
    }

    public ServerRequest setListener(CommonResponseListener listener) {
        this.mListener = listener;
        return this;
    }

    public ServerRequest setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public ServerRequest setDebug(boolean isDebug) {
        this.mIsDebug = isDebug;
        return this;
    }

    public ServerRequest setSSLSocketFactory(SSLSocketFactory factory) {
        mSSLSocketFactory = factory;
        return this;
    }

    @Override
    public void netRequestPosExecute(Map<String, String> headsMap, Map<String, String> paramsMap) {
        // Returns immediately, and mUrl, mPostBody and the other fields are read only when the
        // pool runs the task, not at this call.
        TranssionPoolManager.getInstance().addTask(() -> sendRequestToServer(headsMap, paramsMap));
    }

    private void sendRequestToServer(Map<String, String> headsMap, Map<String, String> paramsMap) {
        final String postBodyString = mPostBody.getPostBody();
        // An empty or null body is reported to the listener as code -1 and no network call is
        // made.
        if (TextUtils.isEmpty(postBodyString)) {
            if (mListener != null) {
                mListener.onServerRequestFailure(-1, "TextUtils.isEmpty(postBodyString) == true ", null);
            }

            CommonLogUtil.netLog("sendRequestToServer() --> TextUtils.isEmpty(postBodyString) == true ");
            return;
        }

        try {
            // With an empty URL nothing is sent and the listener is never called.
            if (!TextUtils.isEmpty(mUrl)) {
                // Built locally so a retry does not append the query string twice
                String fullUrl = mUrl;
                if (CollectionUtils.isNotEmpty(paramsMap)) {
                    // The query string becomes part of the signed URL, so the server must receive
                    // exactly this fullUrl for the signature to match.
                    String paramsStr = CollectionUtils.getUrlParamsByMap(paramsMap);
                    fullUrl += "?" + paramsStr;
                }

                final String logPrefix = "----- full url = " + fullUrl + "\n"
                        + " ----- postBodyString = " + postBodyString.trim();

                // The DEV app module puts the signer in test mode. This is set again before each
                // signing.
                HttpSigner.setTest(ServerConfig.INSTANCE.getAppModule() == ServerConfig.DEV);

                AdLogUtil.Log().i("baobab", "postBodyString = " + postBodyString + " , timeZone = " + CommonUtils.getTimeZone() +
                        " , country = " + CommonUtils.getCountry() + " , language = " + CommonUtils.getSystemLanguage());
                String contentType = "application/json";
                // The signature covers the full URL with its query and the exact body string
                // passed to content below, so neither may change after signing.
                String signHeader = HttpSigner.doSign("post",
                        "", contentType, fullUrl, postBodyString);
                RequestBuilder requestBuilder = HttpClient.postJson()
                        .log(mIsDebug)
                        .sslSocketFactory(mSSLSocketFactory)
                        .content(postBodyString)
                        .connectTimeout(TIMEOUT_IN_MILLIS)
                        .readTimeout(TIMEOUT_IN_MILLIS)
                        .addHeader("x-tr-signature", signHeader)
                        .addHeader("Accept-Timezone", CommonUtils.getTimeZone())//时区
                        .addHeader("Accept-Country", CommonUtils.getCountry())
                        .addHeader("Accept-Language", CommonUtils.getSystemLanguage())
                        .url(fullUrl);

                // Caller headers are added after the signature and locale headers.
                if (CollectionUtils.isNotEmpty(headsMap)) {
                    for (Map.Entry<String, String> headMapEntry : headsMap.entrySet()) {
                        requestBuilder.addHeader(headMapEntry.getKey(), headMapEntry.getValue());
                    }
                }

                requestBuilder.build().execute(new StringCallback(true) {

                    @Override
                    public void onSuccess(int code, String response) {
                        CommonLogUtil.netLog(logPrefix +
                                "\n ----- status code = " + code +
                                "\n ----- response = " + response);

                        // An empty body on success is only logged, so the listener gets neither a
                        // success nor a failure callback.
                        if (!TextUtils.isEmpty(response)) {
                            if (mListener != null) {
                                mListener.onServerRequestSuccess(code, response);
                            }
                        } else {
                            CommonLogUtil.netLog("TextUtils.isEmpty(response) == true  ,  response is null ");
                        }
                    }

                    @Override
                    public void onResponseHeader(Map<String, List<String>> headers) {
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable error) {
                        // The resend calls sendRequestToServer directly on the callback's thread
                        // rather than queuing a new pool task, and it rebuilds the URL and a fresh
                        // signature.
                        if (HttpSigner.needRetryForTimeIssue(statusCode, response)) {
                            sendRequestToServer(headsMap, paramsMap);
                            return;
                        }

                        // A null error skips the log, but the listener is still notified with the
                        // status and response.
                        if (null != error) {
                            CommonLogUtil.netLog(logPrefix
                                    + " ----- error statusCode = " + statusCode
                                    + " ----- error message = " + error.getMessage()
                                    + " ----- response = " + response);
                        }

                        if (mListener != null) {
                            mListener.onServerRequestFailure(statusCode, response, error);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Any exception while building, signing or starting the request is reported as
            // ErrorCode 10000 carrying the exception message.
            CommonLogUtil.netLog("AdServerRequest --> " + Log.getStackTraceString(e));

            if (mListener != null) {
                mListener.onServerRequestFailure(new ErrorCode(10000, e.getMessage()));
            }
        }
    }

    /**
     * Supplies the JSON body, and it is called once per send, including each time-issue resend.
     */
    public interface IPostBody {
        public String getPostBody();
    }
}
