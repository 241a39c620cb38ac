/*
 * Shared helpers that build a MintegralAdapter with a ContextService and AdsSettings, bid on its
 * units and hand each bid's agent its context and settings. Any step that posts to the main looper
 * is followed by idle(), since Robolectric's paused main looper runs nothing until told to.
 * resetSdk clears what the shared MBridge SDK object remembers, so values from one test can't pass
 * another.
 */
package com.cleversolutions.adapters

import android.os.Looper
import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.out.MBridgeSDKFactory
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Plays the host's part for the tests, as the example does.
const val SETTINGS = """{"appId": "app", "apiKey": "key", "banner_placement": "p1", "banner_unit": 11,
    "inter_placement": "p2", "inter_unit": 12, "reward_placement": "p4", "reward_unit": 14}"""

/**
 * This is a getter, so every use reads the current test's Robolectric application rather than one
 * from an earlier test.
 */
val app get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun adapter(settings: AdsSettings = AdsSettings()) =
    MintegralAdapter().apply { contextService = ContextService(app); this.settings = settings }

fun resetSdk() = MBridgeSDKFactory.getMBridgeSDK().apply {
    privateInfo.clear(); consentStatus = null; doNotTrack = null; configuration = null
}

/**
 * The banner size is always passed and is unused for the full-screen types; the default floor of
 * 1.5 becomes the stub bid's price.
 */
fun bidUnit(type: Int, floor: String = "1.5", info: MediationInfo = MediationInfo(SETTINGS)) =
    (adapter().initBidding(type, info, AdSize(320, 50)) as MintegralBiddingUnit).apply {
        bid(app, type, AdsSettings(), floor)
        idle()
    }

/** The agent of the unit's bid, handed its context and settings as the host does, then requested. */
fun take(unit: MintegralBiddingUnit, settings: AdsSettings = AdsSettings(), load: Boolean = true) =
    unit.initAgent().apply {
        context = app
        adSettings = settings
        requestAd()
        if (load) idle()
    }

/**
 * The cast is unchecked, so a wrong T fails only where the caller uses the value; getDeclaredField
 * finds only fields declared on the agent's own class.
 */
@Suppress("UNCHECKED_CAST")
fun <T> MediationAgent.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

class Answers : BiddingResponseListener {
    val got = mutableListOf<String>()
    override fun onBidResponse(response: JSONObject) { got += "ok $response" }
    /**
     * A failure records only the message, so the tests compare it as plain text.
     */
    override fun onBidRequestFailed(error: BiddingError) { got += error.message }
}
