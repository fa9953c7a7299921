/*
 * Concrete, otherwise unchanged SdkConfigLoader that can be instantiated with a Context.
 */
package com.cloud.baobabsland.config

import android.content.Context

class SdkConfigLoaderImpl(context: Context) : SdkConfigLoader(context)
