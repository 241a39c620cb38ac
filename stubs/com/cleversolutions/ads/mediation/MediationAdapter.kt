// Stand-in for the mediation host's adapter base (com.cleversolutions.ads.mediation): the host
// program that loads this plug-in can't be had here, so this keeps what it hands in and gets back.
package com.cleversolutions.ads.mediation

import android.app.Application
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingUnit
import org.json.JSONObject

/** The network's remote settings, as JSON text, and whether the app runs in demo mode. */
class MediationInfo(private val settings: String, val isDemo: Boolean = false) {
    fun readSettings() = JSONObject(settings)
}

class ContextService(val application: Application)

abstract class MediationAdapter(val net: String) {
    lateinit var contextService: ContextService
    lateinit var settings: AdsSettings
    var appID = ""

    /** The init result that the adapter reported (success, error), null until then. */
    var initResult: Pair<Boolean, String>? = null
        private set

    abstract fun getVersionAndVerify(): String
    abstract val requiredVersion: String
    abstract val adapterVersion: String
    abstract fun prepareSettings(info: MediationInfo)
    abstract fun getVerifyError(): String
    abstract fun initMain()
    abstract fun onDebugModeChanged(enabled: Boolean)
    abstract fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit?

    /** The public static field's value, as text. */
    fun getConstValue(className: String, field: String): String =
        Class.forName(className).getField(field).get(null).toString()

    /** The app's manifest meta-data value, as text, or null. */
    @Suppress("DEPRECATION")
    fun getMetaData(key: String): String? =
        contextService.application.applicationInfo.metaData?.get(key)?.toString()

    fun warning(message: String) {
        Log.w("CAS", "$net: $message")
    }

    fun onInitialized(success: Boolean, error: String) {
        initResult = success to error
        Log.i("CAS", "$net initialized: $success $error")
    }

    // The stand-in host has no other network to cross-mediate with, so it finds none.
    fun getRemoteField(adType: Int, adSize: AdSize?, withBidding: Boolean, withWaterfall: Boolean): String? =
        null

    fun getCrossMediation(field: String, settings: JSONObject, adType: Int, info: MediationInfo): BiddingUnit? =
        null
}
