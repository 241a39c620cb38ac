// Stand-in for the Mintegral SDK's interstitial video (com.mbridge.msdk.interstitialvideo.out):
// the SDK can't be had here.
package com.mbridge.msdk.interstitialvideo.out

import com.mbridge.msdk.out.BidVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

interface InterstitialVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds?, error: String)
    fun onAdShow(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, reward: RewardInfo?)
    fun onShowFail(ids: MBridgeIds?, error: String)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdCloseWithIVReward(ids: MBridgeIds?, reward: RewardInfo?)
    fun onEndcardShow(ids: MBridgeIds?)
}

/**
 * This stub never calls onVideoAdClicked, whereas the SDK's handler calls it when the user clicks
 * the video.
 */
class MBBidInterstitialVideoHandler(placementId: String, unitId: String) : BidVideoHandler(placementId, unitId) {
    private var listener: InterstitialVideoListener? = null

    fun setInterstitialVideoListener(listener: InterstitialVideoListener?) {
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
