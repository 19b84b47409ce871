/*
 * Reads the bucket number from the stored cocos document; it is 0 when the key is absent or
 * nothing has been downloaded.
 */
package com.meltarix.portal.cocosconfig

import android.content.Context
import com.meltarix.portal.manager.ConfigHandler

class CocosBucketProvider(private val context: Context) {
    fun getBucket() = ConfigHandler.config(context, ConfigHandler.COCOS).optInt("bucket")
}
