// The start: plays the mediation host's part for MintegralAdapter, under Robolectric, and prints
// each step. Run: mvn -B test -Dtest=MintegralExample [-Dsettings='{json}'] [-Ddemo=true] [-Dfloor=2.5]
package com.cleversolutions.adapters

import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MintegralExample {
    /**
     * A -Dsettings value replaces this whole default, so it must carry appId and apiKey itself,
     * unless -Ddemo=true is given, or getVerifyError ends the run. Placements are strings and
     * units are numbers.
     */
    private val settingsJson = System.getProperty("settings") ?: """{"appId": "example-app", "apiKey": "example-key",
        "banner_placement": "100001", "banner_unit": 200001, "inter_placement": "100002", "inter_unit": 200002,
        "reward_placement": "100004", "reward_unit": 200004}"""
    /**
     * toBoolean is true only for "true", in any case, so a missing property or any other text
     * leaves demo off.
     */
    private val demo = System.getProperty("demo").toBoolean()
    /**
     * The floor stays text because bid takes it as a String; the tests expect a bid's price to
     * equal it.
     */
    private val floor = System.getProperty("floor") ?: "1.25"

    private fun step(name: String, result: Any?) = println("== $name: $result")
    /**
     * Runs every task queued on Robolectric's paused main looper, where posted callbacks wait.
     * Each step that starts asynchronous work is therefore followed by this call before its result
     * is read.
     */
    private fun runLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        // Sends android.util.Log output, including the CAS lines that the host base classes write,
        // to the console.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val adsSettings = AdsSettings()
        val adapter = MintegralAdapter()
        adapter.contextService = ContextService(app)
        adapter.settings = adsSettings
        step("getVersionAndVerify", adapter.getVersionAndVerify())
        step("requiredVersion", adapter.requiredVersion)
        step("adapterVersion", adapter.adapterVersion)

        val info = MediationInfo(settingsJson, demo)
        adapter.prepareSettings(info)
        val verifyError = adapter.getVerifyError()
        step("getVerifyError", "'$verifyError'")
        // An empty error means the settings passed; anything else ends the run before the SDK
        // starts.
        if (verifyError.isNotEmpty()) return

        adapter.initMain()
        runLooper()
        // initResult stays null until the adapter reports, which happens only after the looper has
        // run.
        step("initMain", adapter.initResult)

        // Ad types 1, 2 and 4 are tried in turn, and only the banner gets a size; the tests expect
        // initBidding to throw for type 1 without one.
        for ((type, size) in listOf(1 to AdSize(320, 50), 2 to null, 4 to null)) {
            val unit = adapter.initBidding(type, info, size)
            step("initBidding $type", unit?.javaClass?.simpleName)
            // A null unit means the adapter offers no bidding for this type with these settings,
            // so the loop moves on.
            if (unit == null) continue
            unit.bid(app, type, adsSettings, floor)
            runLooper()
            // isAdCached is false after a failed bid, and error then holds its code and message.
            if (!unit.isAdCached) {
                step("bid $type failed", unit.error)
                continue
            }
            step("bid $type", "price ${unit.price}, markup ${unit.adMarkup}")
            // The listener only prints; the tests expect one success per bid and "Bid is null" for
            // a second notice.
            unit.sendWinNotice(unit.price, object : BiddingResponseListener {
                override fun onBidResponse(response: JSONObject) = step("sendWinNotice", "success $response")
                override fun onBidRequestFailed(error: BiddingError) = step("sendWinNotice", "failed $error")
            })

            val agent = unit.initAgent()
            agent.context = app
            agent.adSettings = adsSettings
            agent.requestAd()
            runLooper()
            step("requestAd $type", agent.events)
            // A banner is shown by placing its view, so only full-screen agents get showAd, and
            // only while loaded and not yet shown.
            if (agent is MediationBannerAgent) step("banner view", agent.view)
            else if (agent.isAdReady) {
                agent.showAd()
                runLooper()
                step("showAd $type", agent.events)
            }
            // A banner's disposeAd posts its cleanup to the main looper, so the loop idles before
            // the next type.
            agent.disposeAd()
            runLooper()
        }
    }
}
