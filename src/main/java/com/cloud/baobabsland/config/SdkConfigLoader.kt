/*
 * Fetches the SDK configuration from the server on whatever thread runs a ConfigFetchTask, and
 * reports the outcome to an optional SdkConfigListener. The task builds a post body from a package
 * name and sends it to the SDK config URL through ServerRequest. It then maps the response to a
 * success callback or a numeric error. The loader owns an AtomicBoolean that the task resets to
 * false on a request error and again when run finishes.
 */
package com.cloud.baobabsland.config

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.cloud.baobabsland.bean.PostBody
import com.cloud.baobabsland.bean.response.SdkConfigResponse
import com.cloud.baobabsland.constant.Constants
import com.cloud.baobabsland.constant.ErrorCode
import com.cloud.baobabsland.constant.ServerConfig
import com.cloud.baobabsland.http.ServerRequest
import com.cloud.baobabsland.http.listener.CommonResponseListener
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CommonLogUtil
import java.util.concurrent.atomic.AtomicBoolean

abstract class SdkConfigLoader(@JvmField val context: Context) {

    /**
     * Cleared by ConfigFetchTask both in the error callback and in run's finally block, so it ends
     * up false even when building or sending the request throws.
     */
    @JvmField
    val requesting = AtomicBoolean(false)

    class ConfigFetchTask(@JvmField val loader: SdkConfigLoader,
                          @JvmField val listener: SdkConfigListener?) : Runnable {

        companion object {

            @JvmStatic
            fun buildPostBody(packageName: String) = PostBody.getConfigSdkBody(packageName)

        }

        override fun run() {
            try {
                // falls back to the host app's package name when the SDK package name is blank
                val packageName = "com.cloud.baobabsland".ifBlank { loader.context.packageName }
                ServerRequest()
                        .setListener(object : CommonResponseListener<SdkConfigResponse>() {
                            override fun onRequestError(error: ErrorCode) {
                                loader.requesting.set(false)
                                listener?.onError(error.errorCode, error.errorMessage)
                                AdLogUtil.Log().e("sdkConfig ->  error code = ${error.errorCode} , message = ${error.errorMessage}")
                            }

                            override fun onRequestSuccess(requestCode: Int, response: SdkConfigResponse?) {
                                // A null body maps to error 1002. A response whose code differs
                                // from BUSINESS_SUCCESS_CODE maps to 1001 with the server message,
                                // or "code isn't 0" when that message is empty. The listener may
                                // be null, in which case the outcome is silently dropped.
                                if (response == null) {
                                    listener?.onError(1002, "gateway failure")
                                } else if (response.code == Constants.ResponseCode.BUSINESS_SUCCESS_CODE) {
                                    listener?.onSuccess(response.data)
                                } else {
                                    val message = if (TextUtils.isEmpty(response.message)) {
                                        "code isn't 0"
                                    } else {
                                        response.message
                                    }
                                    listener?.onError(1001, message)
                                }
                            }

                        })
                        .setPostBody { buildPostBody(packageName) }
                        .setDebug(true)
                        .setUrl(ServerConfig.getSdkConfigUrl())
                        ?.netRequestPreExecute(null, null)

            } catch (e: Throwable) {
                // Exceptions are only logged, so the listener gets no callback when the request
                // cannot be built or sent.
                CommonLogUtil.netLog("AdServerRequest --> " + Log.getStackTraceString(e))
            } finally {
                loader.requesting.set(false)
            }
        }

    }
}
