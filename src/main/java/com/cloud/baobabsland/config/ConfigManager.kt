/*
 * Holds one shared SdkConfigLoaderImpl reference, volatile so all threads see updates.
 */
package com.cloud.baobabsland.config

import android.annotation.SuppressLint

class ConfigManager {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        @JvmField
        var instance: SdkConfigLoaderImpl? = null

    }

}
