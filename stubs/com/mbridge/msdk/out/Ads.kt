// Stand-in for the Mintegral SDK's ad views and handlers (com.mbridge.msdk.out): the SDK can't be
// had here, so an ad loads when the bid token was made for its placement and unit, and a shown ad
// plays to its end at once.
package com.mbridge.msdk.out

import android.content.Context
import android.widget.FrameLayout
import com.mbridge.msdk.mbbid.out.isTokenFor

class MBridgeIds(val placementId: String, val unitId: String)

class RewardInfo(val isCompleteView: Boolean)

class BannerSize(val type: Int, val width: Int, val height: Int)

interface BannerAdListener {
    fun onLoadSuccessed(ids: MBridgeIds?)
    fun onLoadFailed(ids: MBridgeIds?, errMsg: String?)
    fun onLogImpression(ids: MBridgeIds?)
    fun onClick(ids: MBridgeIds?)
    fun onLeaveApp(ids: MBridgeIds?)
    fun showFullScreen(ids: MBridgeIds?)
    fun closeFullScreen(ids: MBridgeIds?)
    fun onCloseBanner(ids: MBridgeIds?)
}

class MBBannerView(context: Context) : FrameLayout(context) {
    var bannerSize: BannerSize? = null
        private set
    private var ids = MBridgeIds("", "")
    private var listener: BannerAdListener? = null

    fun init(size: BannerSize, placementId: String, unitId: String) {
        bannerSize = size
        ids = MBridgeIds(placementId, unitId)
    }

    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun loadFromBid(token: String) = later {
        if (isTokenFor(token, ids.placementId, ids.unitId)) listener?.onLoadSuccessed(ids)
        else listener?.onLoadFailed(ids, "Bid token is not for unit ${ids.unitId}")
    }

    fun release() {
        listener = null
    }
}

/** The load and show steps that the stand-in's two video handlers share. */
abstract class BidVideoHandler(placementId: String, unitId: String) {
    protected val ids = MBridgeIds(placementId, unitId)

    /** True from a load until the ad is shown. */
    var isBidReady = false
        private set
    var isMuted = false
        private set

    fun playVideoMute(mute: Int) {
        isMuted = mute == 1
    }

    fun loadFromBid(token: String) = later {
        isBidReady = isTokenFor(token, ids.placementId, ids.unitId)
        if (isBidReady) loaded() else loadFailed("Bid token is not for unit ${ids.unitId}")
    }

    fun showFromBid() {
        if (!isBidReady) return showFailed("Ad is not ready")
        isBidReady = false
        shown()
        closed(RewardInfo(true))
    }

    protected abstract fun loaded()
    protected abstract fun loadFailed(error: String)
    protected abstract fun shown()
    protected abstract fun showFailed(error: String)

    /** The video played to its end and the ad was closed. */
    protected abstract fun closed(reward: RewardInfo)
}

interface RewardVideoListener {
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, errMsg: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, reward: RewardInfo)
    fun onShowFail(ids: MBridgeIds?, errMsg: String?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBBidRewardVideoHandler(placementId: String, unitId: String) : BidVideoHandler(placementId, unitId) {
    private var listener: RewardVideoListener? = null

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    override fun loaded() {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }

    override fun loadFailed(error: String) {
        listener?.onVideoLoadFail(ids, error)
    }

    override fun shown() {
        listener?.onAdShow(ids)
    }

    override fun showFailed(error: String) {
        listener?.onShowFail(ids, error)
    }

    override fun closed(reward: RewardInfo) {
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, reward)
    }
}
