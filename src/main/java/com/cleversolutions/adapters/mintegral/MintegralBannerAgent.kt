/*
 * Shows a Mintegral banner that won a bid: it builds an MBBannerView on the main thread, loads it
 * from the bid token and forwards the SDK callbacks to the mediation base class. The view is held
 * in `view` from the request until disposeAd or a load failure, when it is destroyed through
 * destroyMainThread and cleared. Full-screen events from the banner pause and resume the refresh
 * timer.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(
    private val params: BannerBidRequestParams,
    token: String
) : MediationBannerAgent(), BannerAdListener {

    override var view: View? = null
        private set

    override val versionInfo: String
        get() = "MAL_15.8.01"

    private val token = token

    override fun requestAd() {
        // The view is built later in onRequestMainThread; this call only schedules that work.
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        val bannerView = MBBannerView(context)
        bannerView.visibility = View.GONE
        // Banner size type 5: size set by the developer
        bannerView.init(BannerSize(5, params.width, params.height),
                params.getmPlacementId(), params.getmUnitId())
        // The listener is attached before loadFromBid, so every load callback reaches this agent.
        bannerView.setBannerAdListener(this)
        bannerView.layoutParams = createLayoutParams()
        view = bannerView

        bannerView.loadFromBid(token)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The view is destroyed first and then cleared, so a later dispose does not target the
        // same view again.
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only MBBannerView targets receive release; other targets get just the base cleanup.
        if (target is MBBannerView) target.release()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, errMsg: String?) {
        // A failed view is destroyed before the failure is reported, so `view` never keeps a view
        // that did not load.
        destroyMainThread(view)
        view = null
        onAdFailedToLoad(errMsg)
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    override fun showFullScreen(ids: MBridgeIds?) {
        // The refresh timer stays paused while the banner's full-screen content is open and
        // resumes in closeFullScreen.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}
}
