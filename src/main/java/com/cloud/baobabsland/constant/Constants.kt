/*
 * Groups fixed values into nested classes whose companion objects hold const vals, so callers
 * reach them as Constants.HOST.FEED_LIST_API and the like. It covers response codes, local folder
 * names, image type tags, per-environment server, storage and H5 addresses, storage key names and
 * event names. Nothing here chooses between environments: ServerConfig reads the HOST and
 * H5Address tiers and picks one according to its appModule. Because const vals are inlined at
 * compile time, a changed value reaches only code compiled against the new value.
 */
package com.cloud.baobabsland.constant

class Constants {
    class ResponseCode {
        companion object {
            /**
             * Business success is signalled by the single value 0.
             */
            const val BUSINESS_SUCCESS_CODE = 0
        }
    }

    /**
     * These are relative folder names; the two image names contain a slash, so each sits one level
     * below its own parent folder, feed or content.
     */
    class DownPath {
        companion object {
            const val OFFLINE_FOLDER_NAME = "offline_union"
            const val ONLINE_FOLDER_NAME = "online_union"
            const val H5_ZIP_FOLDER_NAME = "feed_zip"
            const val FEED_LIST_IMAGE_NAME = "feed/img"
            const val FEED_DETAIL_IMAGE_NAME = "content/img"
        }
    }

    /**
     * Plain Int tags 0 and 1 rather than an enum, so they must stay distinct for the list and
     * detail cases to be told apart.
     */
    class ImageType {
        companion object {
            const val FEED_LIST_IMAGE = 0
            const val FEED_DETAIL_IMAGE = 1
        }
    }

    class HOST {
        companion object {
            /**
             * The server bases have no trailing slash while each *_API path below begins with one,
             * so base plus path joins with a single slash; ServerConfig pairs DEV with the
             * TEST_OSS address.
             */
            const val DEV_SERVER_ADDRESS = "http://api-test.feedhub.example"
            const val PRE_SERVER_ADDRESS = "http://api-pre.feedhub.example"
            const val RELEASE_SERVER_ADDRESS = "https://api.feedhub.example"

            /**
             * Storage addresses end in a slash, unlike the server bases above, so a relative key
             * appended to them needs no leading slash.
             */
            const val TEST_OSS_ADDRESS = "https://contentalliance-manage-oss-test.feedhub.example/"
            const val PRE_OSS_ADDRESS = "https://contentalliance-manage-oss-pre.feedhub.example/"
            const val RELEASE_OSS_ADDRESS = "https://contentalliance-manage-oss.feedhub.example/"

            const val FEED_LIST_API = "/contentalliance/dispatch/consumer-not-login/feed/query/queryOfflineFeeds"
            const val EXPERIMENT_API = "/contentalliance/dispatch/consumer-not-login/abtest/query/getExperimentsByOneId"
            const val SAVE_UDID_API = "/contentalliance/dispatch/consumer-not-login/uniteidmapping/cmd/asyncSaveIfAbsent"

            /**
             * This matches the default host that AndroidX WebViewAssetLoader serves app assets
             * from; OFFLINE_ADDRESS may use it in a template only because OFFLINE_DOMAIN is itself
             * const.
             */
            const val OFFLINE_DOMAIN = "appassets.androidplatform.net"
            const val OFFLINE_ADDRESS = "https://$OFFLINE_DOMAIN"

            /**
             * Unlike the server bases, these three are full endpoint URLs including the query
             * path, and ServerConfig returns them unchanged.
             */
            const val SDK_CONFIG_TEST_API = "http://cloud-config-api-test.configsvc.example/common/cloudconfig/v1/consumer-not-login/configkeyvalue/query/get"
            const val SDK_CONFIG_PRE_API = "https://cloud-config-api-pre.configsvc.example/common/cloudconfig/v1/consumer-not-login/configkeyvalue/query/get"
            const val SDK_CONFIG_API = "https://cloud-config-api.configsvc.example/common/cloudconfig/v1/consumer-not-login/configkeyvalue/query/get"
        }
    }

    class H5Address {
        companion object {
            /**
             * The home addresses end in a hash-route marker, while DETAIL_PAGE and MEDIA_PAGE are
             * hash-route fragments of their own.
             */
            const val HOME_H5_TEST = "https://h5-test.feedhub.example/#/"
            const val HOME_H5_PRE = "https://h5-pre.feedhub.example/#/"
            const val HOME_H5_RELEASE = "https://h5.feedhub.example/#/"
            const val DETAIL_PAGE = "#/detail"
            const val MEDIA_PAGE = "#/media"

            /**
             * These are bare host names with no scheme or path, one per environment, read by
             * ServerConfig.getH5Host; OFFLINE_LOAD_PAGE begins with the same folder as
             * H5_ZIP_FOLDER_NAME.
             */
            const val OFFLINE_DOMAIN_TEST = "h5-test.feedhub.example"
            const val OFFLINE_DOMAIN_PRE = "h5-pre.feedhub.example"
            const val OFFLINE_DOMAIN_RELEASE = "h5.feedhub.example"
            const val OFFLINE_LOAD_PAGE = "feed_zip/index.html"
        }
    }

    class KeyName {
        companion object {
            /**
             * A lookup matches the string values, not the Kotlin names (KEY_CONFIG_DAILY holds a
             * differently worded string), so changing a value stops it finding entries written
             * under the old string.
             */
            const val KEY_FEED_DETAIL_URL = "feed_detail_url"
            const val KEY_CONFIG_DAILY = "config_daily_day_time"
            const val KEY_CLOSE_NET_TIPS = "is_close_net_tips"

            const val KEY_GAID = "sdk_gaid"
            const val KEY_VAID = "union_athena_vaid"
            const val KEY_UDID = "union_udid"
            const val KEY_UDID_TYPE = "union_udid_type"
        }
    }

    class CommonConstant {
        companion object {
            const val CHANNEL_ID = 0
            const val ENCODING_UTF = "UTF-8"
            const val FEED_DETAIL_PATH = "content/json/"
            /**
             * 1000 * 15 is 15,000 milliseconds, that is 15 seconds.
             */
            const val TIMEOUT_IN_MILLIS = 1000 * 15

            // 下载广播
            const val RECEIVER_ACTION = "download_feed_list_end"

            // 公版ID
            const val APP_ID = "YOUR_APP_ID"
            const val TID = 3058

            // 全局事件
            const val EVENT_SDK_INIT = "union_sdk_init"

            // GSLB - init
            const val EVENT_GSLB_INIT = "gslb_init"

            // 请求
            const val EVENT_CONFIG_REQUEST = "config_request"

            // 请求结果
            const val EVENT_CONFIG_RESULT = "config_request_result"

            // 下载首页数据
            const val EVENT_DOWNLOAD_ZIP = "download_zip"

            // 打包成功或者失败
            const val EVENT_DOWNLOAD_ZIP_RESULT = "download_zip_result"

            // 下载资源
            const val EVENT_DOWNLOAD_MATERIAL = "download_material"

            // 结束删除本地数据
            const val EVENT_DELETE_LOCAL_DATA = "delete_local_data"

            // 媒体方调用请求
            const val EVENT_MEDIA_CALL_REQUEST = "media_call_request"

            // 请求离线首页Feed数据
            const val EVENT_OFFLINE_FEED_REQUEST = "offline_feed_request"

            // 离线首页Feed响应
            const val EVENT_OFFLINE_FEED_RESPONSE = "offline_feed_response"

            // 请求离线详情
            const val EVENT_OFFLINE_DETAIL_REQUEST = "offline_detail_request"

            // 离线详情响应
            const val EVENT_OFFLINE_DETAIL_RESPONSE = "offline_detail_response"

            // 显示没有网络时的界面
            const val EVENT_SHOW_NO_NETWORK_TIPS = "show_no_network_tips"

            // 关闭没有网络时的界面
            const val EVENT_CLOSE_NO_NETWORK_TIPS = "close_no_network_tips"

            // 加载Url结束的事件
            const val EVENT_WEB_VIEW_LOAD_FINISH = "webview_load_finish"

            // 加载Url前的事件
            const val EVENT_WEB_VIEW_LOAD_URL_BEFORE = "webview_load_url_before"
        }
    }
}
