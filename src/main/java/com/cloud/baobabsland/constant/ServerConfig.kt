/*
 * Maps the mutable appModule setting to the endpoint set for one environment. Each getter reads
 * appModule when called, so setting it affects only calls made afterwards. Server, H5 home and H5
 * host values are passed through GslbSdk.getDomain with true, and that call's result is returned.
 * Storage and config URLs come straight from Constants. Any appModule value other than DEV or PRE
 * falls through to the release branch.
 */
package com.cloud.baobabsland.constant

import com.transsion.gslb.GslbSdk

object ServerConfig {

    const val RELEASE: Int = 0

    const val PRE: Int = 1

    const val DEV: Int = 2

    /**
     * Defaults to RELEASE; a value such as 5 also selects release, since each getter's final else
     * catches it.
     */
    var appModule: Int = RELEASE

    @JvmStatic
    fun getServerUrl(): String {
            return if (appModule == DEV) {
                GslbSdk.getDomain(Constants.HOST.DEV_SERVER_ADDRESS, true)
            } else if (appModule == PRE) {
                GslbSdk.getDomain(Constants.HOST.PRE_SERVER_ADDRESS, true)
            } else {
                GslbSdk.getDomain(Constants.HOST.RELEASE_SERVER_ADDRESS, true)
            }
        }

    @JvmStatic
    fun getOssUrl(): String {
            return if (appModule == DEV) {
                Constants.HOST.TEST_OSS_ADDRESS
            } else if (appModule == PRE) {
                Constants.HOST.PRE_OSS_ADDRESS
            } else {
                Constants.HOST.RELEASE_OSS_ADDRESS
            }
        }

    @JvmStatic
    fun getH5Url(): String {
            return if (appModule == DEV) {
                GslbSdk.getDomain(Constants.H5Address.HOME_H5_TEST, true)
            } else if (appModule == PRE) {
                GslbSdk.getDomain(Constants.H5Address.HOME_H5_PRE, true)
            } else {
                GslbSdk.getDomain(Constants.H5Address.HOME_H5_RELEASE, true)
            }
        }

    @JvmStatic
    fun getH5Host(): String {
            return if (appModule == DEV) {
                GslbSdk.getDomain(Constants.H5Address.OFFLINE_DOMAIN_TEST, true)
            } else if (appModule == PRE) {
                GslbSdk.getDomain(Constants.H5Address.OFFLINE_DOMAIN_PRE, true)
            } else {
                GslbSdk.getDomain(Constants.H5Address.OFFLINE_DOMAIN_RELEASE, true)
            }
        }

    fun getSdkConfigUrl(): String {
        return if (appModule == DEV) {
            Constants.HOST.SDK_CONFIG_TEST_API
        } else if (appModule == PRE) {
            Constants.HOST.SDK_CONFIG_PRE_API
        } else {
            Constants.HOST.SDK_CONFIG_API
        }
    }
}
