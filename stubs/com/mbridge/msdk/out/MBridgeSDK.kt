// Stand-in for the Mintegral SDK's entry points (com.mbridge.msdk.out): the SDK can't be had here,
// so init checks its keys and the privacy values are kept where the app can read them.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs the block later on the main looper, as the SDK answers its callers. */
internal fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MBConfiguration {
    /** The SDK version that the adapter requires. */
    const val SDK_VERSION = "MAL_15.8.01"
}

interface SDKInitStatusListener {
    fun onInitSuccess()
    fun onInitFail(message: String?)
}

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    fun getMBridgeSDK() = sdk
}

class MBridgeSDK internal constructor() {
    /** The privacy values that the app set, by name. */
    val privateInfo = mutableMapOf<String, Int>()
    var consentStatus: Int? = null
    var doNotTrack: Boolean? = null

    /** The configuration of the last successful init. */
    var configuration: Map<String, String>? = null

    fun setUserPrivateInfoType(context: Context, key: String, value: Int) {
        privateInfo[key] = value
    }

    fun setConsentStatus(context: Context, status: Int) {
        consentStatus = status
    }

    fun setDoNotTrackStatus(context: Context, enabled: Boolean) {
        doNotTrack = enabled
    }

    fun getMBConfigurationMap(appId: String, appKey: String) = mapOf(APP_ID to appId, APP_KEY to appKey)

    fun init(configuration: Map<String, String>, context: Context, listener: SDKInitStatusListener) = later {
        when {
            configuration[APP_ID].isNullOrEmpty() -> listener.onInitFail("App id is empty")
            configuration[APP_KEY].isNullOrEmpty() -> listener.onInitFail("App key is empty")
            else -> {
                this.configuration = configuration
                listener.onInitSuccess()
            }
        }
    }

    private companion object {
        const val APP_ID = "appId"
        const val APP_KEY = "appKey"
    }
}
