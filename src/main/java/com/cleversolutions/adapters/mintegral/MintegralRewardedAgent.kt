/*
 * Displays a Mintegral rewarded video that won a bid, with the same handler lifecycle as the
 * interstitial agent but reporting completion for the reward. onRequestMainThread creates the
 * handler, sets the listener and mute, stores it and loads from the bid token. disposeAd detaches
 * the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAgent(
    private val params: CommonBidRequestParams,
    token: String
) : MediationAgent(), RewardVideoListener {

    private val token = token

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override val versionInfo: String
        get() = "MAL_15.8.01"

    override val isShowWithoutNetwork: Boolean
        get() = false

    /**
     * The ad is ready only when the base state allows it and the handler reports isBidReady; a
     * null handler gives false.
     */
    override val isAdReady: Boolean
        get() = super.isAdReady && rewardVideoHandler?.isBidReady == true

    override val isAdCached: Boolean
        get() = super.isAdCached && rewardVideoHandler != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val rewardVideoHandler = MBBidRewardVideoHandler(params.getmPlacementId(), params.getmUnitId())
        rewardVideoHandler.setRewardVideoListener(this)
        // Muting is configured before loading starts.
        if (adSettings.mutedAdSounds) {
            rewardVideoHandler.playVideoMute(1)
        }
        this.rewardVideoHandler = rewardVideoHandler

        rewardVideoHandler.loadFromBid(token)
    }

    override fun showAd() {
        // A show before the request or after disposal throws at the !! operator.
        rewardVideoHandler!!.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached first, so callbacks after disposal are not forwarded.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    /**
     * Only onVideoLoadSuccess reports a loaded ad; this earlier signal is ignored.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadFail(ids: MBridgeIds?, errMsg: String?) {
        onAdFailedToLoad(errMsg)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // Completion is reported only for a full view; a video closed early produces onAdClosed
        // alone.
        if (reward.isCompleteView) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, errMsg: String?) {
        // A null error message is replaced by "Internal".
        showFailed(errMsg ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
