/*
 * Displays a Mintegral interstitial video that won a bid. onRequestMainThread creates a bid video
 * handler, attaches this agent as its listener and loads from the token, and each SDK callback is
 * mapped to a mediation event. The handler lives in videoHandler from the request until disposeAd
 * detaches the listener and clears it.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialAgent(
    private val params: CommonBidRequestParams,
    token: String
) : MediationAgent(), InterstitialVideoListener {

    private var videoHandler: MBBidInterstitialVideoHandler? = null
    private val token = token

    override val versionInfo: String
        get() = "MAL_15.8.01"

    override val isShowWithoutNetwork: Boolean
        get() = false

    /**
     * Readiness needs both the base state and the handler's isBidReady; a null handler gives
     * false.
     */
    override val isAdReady: Boolean
        get() = super.isAdReady && videoHandler?.isBidReady == true

    override val isAdCached: Boolean
        get() = super.isAdCached && videoHandler != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val videoHandler = MBBidInterstitialVideoHandler(params.getmPlacementId(), params.getmUnitId())
        videoHandler.setInterstitialVideoListener(this)
        // The handler is stored before loading, so isAdReady and isAdCached can see it once
        // loading finishes.
        this.videoHandler = videoHandler

        videoHandler.loadFromBid(token)
    }

    override fun showAd() {
        // showAd expects a completed request; a null handler throws here.
        val videoHandler = this.videoHandler!!
        // Muting is applied at show time here, while the rewarded agent applies it before loading.
        if (adSettings.mutedAdSounds) {
            videoHandler.playVideoMute(1)
        }
        videoHandler.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is removed before the handler is dropped, so late callbacks do not reach a
        // disposed agent.
        videoHandler?.setInterstitialVideoListener(null)
        videoHandler = null
    }

    /**
     * Only onVideoLoadSuccess reports a loaded ad; this earlier signal is ignored.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        onAdFailedToLoad(error)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    /**
     * The reward info is ignored, because the interstitial reports only the close.
     */
    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo?) {
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        showFailed(error)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, reward: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
