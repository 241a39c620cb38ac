// Stand-in for the mediation host's agent bases (com.cleversolutions.ads.mediation): the host
// program can't be had here, so these keep each agent's state and log its events in order.
package com.cleversolutions.ads.mediation

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.basement.CASHandler

abstract class MediationAgent {
    /** Handed in by the host when it takes the agent. */
    lateinit var context: Context
    lateinit var adSettings: AdsSettings

    /** Each event the agent reported, in order. */
    val events = mutableListOf<String>()
    private var loaded = false
    private var shown = false

    abstract val versionInfo: String
    open val isShowWithoutNetwork: Boolean get() = true
    open val isAdCached: Boolean get() = loaded
    open val isAdReady: Boolean get() = loaded && !shown

    abstract fun requestAd()
    abstract fun showAd()
    abstract fun onRequestMainThread()

    open fun disposeAd() {
        loaded = false
        shown = false
    }

    fun requestMainThread() = CASHandler.post { onRequestMainThread() }

    fun onAdLoaded() {
        loaded = true
        shown = false
        log("loaded")
    }

    fun onAdFailedToLoad(error: String?) {
        loaded = false
        log("failed to load: $error")
    }

    fun onAdShown() {
        shown = true
        log("shown")
    }

    fun onAdClicked() = log("clicked")
    fun onAdCompleted() = log("completed")
    fun onAdClosed() = log("closed")
    fun showFailed(error: String) = log("failed to show: $error")

    protected fun log(event: String) {
        events.add(event)
        Log.i("CAS", "${javaClass.simpleName}: $event")
    }
}

abstract class MediationBannerAgent : MediationAgent() {
    abstract val view: View?
    var isRefreshTimerPaused = false
        private set

    override fun requestAd() = log("loading")

    /** The host shows a banner by placing its view. */
    override fun showAd() = onAdShown()

    fun destroyMainThread(target: Any?) {
        if (target != null) CASHandler.post { onDestroyMainThread(target) }
    }

    open fun onDestroyMainThread(target: Any) {
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    fun createLayoutParams() =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun setRefreshTimerPause(paused: Boolean) {
        isRefreshTimerPaused = paused
    }
}
