/*
 * Callback interface that receives a single boolean network-availability flag.
 */
package com.cloud.baobabsland.worker

interface NetworkAvailableListener {
    fun isAvailable(isAvailable: Boolean)
}
