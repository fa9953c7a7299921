/*
 * Holds an app id and two debug flags, collected through a chained Builder whose build() passes
 * the builder itself to the private constructor. Every getter reads through that builder, so later
 * changes to the builder still show in settings already built from it.
 */
package com.cloud.baobabsland

import android.text.TextUtils

/**
 * @desc Union配置信息
 */
class UnionSetting private constructor(private val mBuilder: Builder?) {

    /**
     * 校验参数合法性
     */
    fun verifyIllegal(): Boolean {
        return mBuilder?.let {
            TextUtils.isEmpty(it.getAppId())
        } ?: true
    }

    fun getAppId(): String? {
        // With no builder this returns an empty string, while a builder whose app id was never set
        // returns null.
        return if (mBuilder != null) mBuilder.getAppId() else ""
    }

    fun isDebug(): Boolean {
        return mBuilder?.isDebug() ?: false
    }

    fun isLogDebug(): Boolean {
        return mBuilder?.isLogDebug() ?: false
    }

    class Builder {
        private var appId: String? = null
        private var isDebug: Boolean = false
        private var isLogDebug: Boolean = false

        fun getAppId() = appId

        fun isDebug() = isDebug

        fun isLogDebug() = isLogDebug

        /**
         * 应用ID。
         */
        fun setAppId(appId: String?): Builder {
            this.appId = appId
            return this
        }

        /**
         * 是否开启测试模式，只做测试请传true，线上包应该传false。
         */
        fun setDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        /**
         * 是否开启log
         */
        fun setLogDebug(isLogDebug: Boolean): Builder {
            this.isLogDebug = isLogDebug
            return this
        }

        fun build(): UnionSetting {
            return UnionSetting(this)
        }
    }
}
