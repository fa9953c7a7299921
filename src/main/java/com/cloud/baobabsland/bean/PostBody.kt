/*
 * Builds the JSON request bodies the SDK sends. initParam fills one BaseBody of device and app
 * fields and caches it. Each builder calls initParam first, copies the cache into a
 * request-specific subclass, sets that request's own fields and serializes it with GsonUtil. A
 * failure is turned into an empty string instead of being thrown.
 */
package com.cloud.baobabsland.bean

import android.util.Log

import com.cloud.baobabsland.bean.request.BaseBody
import com.cloud.baobabsland.bean.request.ConfigRequestBody
import com.cloud.baobabsland.bean.request.ExperimentBody
import com.cloud.baobabsland.bean.request.FeedListBody
import com.cloud.baobabsland.bean.request.SaveUDIDBody
import com.cloud.baobabsland.constant.Constants
import com.cloud.baobabsland.utils.AdLogUtil
import com.cloud.baobabsland.utils.CommonUtils
import com.cloud.baobabsland.utils.PreferencesHelper
import com.cloud.baobabsland.utils.gsonutil.GsonUtil
import com.transsion.core.CoreUtil

import kotlin.jvm.JvmStatic

object PostBody {
    /**
     * Cached after the first successful initParam and shared by every builder, so its ts is the
     * time of that first call, not of each request.
     */
    private var sBaseBody: BaseBody? = null
    private fun initParam() {
        if (null == sBaseBody) {
            // Built locally and only published once fully filled in
            val body = BaseBody()
            body.pkgName = CoreUtil.getContext().packageName
            body.sdkVersion = "1.0.3.0"
            body.phoneModel = CommonUtils.getModel()
            body.gaid = CommonUtils.getGAID()
            body.mcc = CommonUtils.getMcc()
            body.ts = System.currentTimeMillis()
            body.udid = CommonUtils.getUDID()
            body.udidType = PreferencesHelper.getInstance().getInt("union_udid_type")

            // A VAID lookup that throws is stored as an empty string, which the request subclasses
            // treat as missing and look up again.
            try {
                body.vaid = CommonUtils.getVAID()
            } catch (e: Exception) {
                body.vaid = ""
                AdLogUtil.Log().e(Log.getStackTraceString(e))
            }
            sBaseBody = body
        }
    }

    /**
     * 获取配置请求体
     *
     * @param appIdOrKey app 的 id 或 key
     */
    @JvmStatic
    fun getConfigPostBody(appIdOrKey: String?): String {
        return try {
            initParam()
            val body = ConfigRequestBody(sBaseBody)
            body.appId = appIdOrKey
            // The key joins the package name and the argument with a dash, e.g. package a.b with
            // id 42 gives a.b-42.
            body.key = CoreUtil.getContext().packageName + "-" + appIdOrKey
            GsonUtil.toJson(body)
        } catch (e: Throwable) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            ""
        }
    }

    /**
     * 获取 sdk 配置请求体
     */
    @JvmStatic
    fun getConfigSdkBody(appIdOrKey: String?): String {
        return try {
            initParam()
            val body = ConfigRequestBody(sBaseBody)
            // Unlike getConfigPostBody, the argument goes only into key, and appId stays null.
            body.key = appIdOrKey
            GsonUtil.toJson(body)
        } catch (e: Throwable) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            ""
        }
    }

    @JvmStatic
    fun getFeedListBody(appId: String?): String {
        return try {
            initParam()
            val body = FeedListBody(sBaseBody)
            body.appId = appId
            body.channelId = Constants.CommonConstant.CHANNEL_ID
            body.feedType = 1
            body.pullType = 0
            body.requestSource = "baobabsland-sdk"
            body.requestType = 1
            GsonUtil.toJson(body)
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            ""
        }
    }

    @JvmStatic
    fun getSaveUDIDBody(): String {
        return try {
            initParam()
            val body = SaveUDIDBody(sBaseBody)
            // Re-reads udid and its type instead of using the cached copy, so the body carries the
            // current values.
            body.udid = CommonUtils.getUDID()
            body.udidType = PreferencesHelper.getInstance().getInt("union_udid_type")
            AdLogUtil.Log().i("baobab", "udid = " + body.udid + " , udidType = " + body.udidType)
            GsonUtil.toJson(body)
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getExperimentBody(): String {
        return try {
            initParam()
            val body = ExperimentBody(sBaseBody)
            GsonUtil.toJson(body)
        } catch (e: Exception) {
            AdLogUtil.Log().e(Log.getStackTraceString(e))
            ""
        }
    }
}
