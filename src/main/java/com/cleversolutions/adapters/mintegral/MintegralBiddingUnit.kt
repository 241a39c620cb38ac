/*
 * Runs one Mintegral bid for a placement and hands the winning token to a display agent. bid sends
 * a BidManager request with the floor price. The SDK callbacks are posted to CASHandler and
 * handled in processResponse, which checks the price and token, calls setBid and stores the
 * BidResponsed. Win and loss notices go back through that stored response, and initAgent turns
 * adMarkup into a banner, interstitial or rewarded agent by ad type. bid sets bidSent,
 * sendWinNotice consumes it, and resetBid clears response.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

class MintegralBiddingUnit(
    adType: Int, data: MediationInfo, placementId: String, unitId: Int, adSize: AdSize?
) : BiddingUnit(adType, data, false), BidListennning {

    /**
     * For banners this holds BannerBidRequestParams with the ad size, which initAgent casts back
     * for type 1.
     */
    private val requestParams: CommonBidRequestParams

    init {
        if (adType == 1) {
            // A banner without a size fails at construction with an Error.
            if (adSize == null) throw Error("Banner have no Ad Size")
            requestParams = BannerBidRequestParams(
                placementId, unitId.toString(), adSize.width, adSize.height)
        } else {
            requestParams = CommonBidRequestParams(placementId, unitId.toString())
        }
    }

    private lateinit var context: Context
    private var response: BidResponsed? = null
    private var bidSent: Boolean = false

    override fun bid(context: Context, adType: Int, adSettings: AdsSettings, floor: String) {
        // The application context is stored because later win and loss notices use it.
        this.context = context.applicationContext
        bidSent = true
        // Only the exact string "0.0" clears the floor to null; "0" or "0.00" is sent as it is.
        if (floor == "0.0") requestParams.setmFloorPrice(null)
        else requestParams.setmFloorPrice(floor)
        // A new BidManager is created on every bid call.
        val bidManager = BidManager(requestParams)
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && response != null

    override fun initAgent(): MediationAgent {
        // adMarkup comes from setBid in processResponse; calling this before a successful bid
        // throws at the !! operator.
        val token = adMarkup!!
        return when (type) {
            1 -> MintegralBannerAgent(requestParams as BannerBidRequestParams, token)
            2 -> MintegralInterstitialAgent(requestParams, token)
            4 -> MintegralRewardedAgent(requestParams, token)
            else -> throw Error("Not supported type $type")
        }
    }

    override fun resetBid() {
        super.resetBid()
        response = null
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // bidSent is true only between bid and the first win notice, so a second win notice
        // without a new bid fails with "Bid is null".
        if (bidSent) {
            bidSent = false
        } else return listener.onBidRequestFailed(BiddingError("Bid is null"))

        // With no stored response (failed or reset), the listener gets a failure; otherwise it
        // gets an empty JSON object after the SDK is notified.
        response?.run {
            sendWinNotice(context)
            listener.onBidResponse(JSONObject())
        } ?: listener.onBidRequestFailed(BiddingError("Bid is null"))
    }

    override fun sendLossNotice(lossReason: Int, price: Double) {
        // Expired bids get no loss notice, and this method does not reset them.
        if (!isExpired) {
            // Loss reason 2: the bid came too late
            val lossCode = if (lossReason == 2) {
                BidLossCode.bidTimeOut()
            } else BidLossCode.bidPriceNotHighest()
            // The response is notified before resetBid clears it.
            response?.sendLossNotice(context, lossCode)
            resetBid()
        }
    }

    override fun onSuccessed(bidResponse: BidResponsed?) {
        // A success callback with a null response is treated as no fill, with the message "Loaded
        // empty bid".
        postResponse(bidResponse, "Loaded empty bid")
    }

    override fun onFailed(errorMsg: String?) {
        postResponse(null, errorMsg)
    }

    private fun postResponse(bidResponse: BidResponsed?, error: String?) {
        // Both SDK callbacks are handled on the CASHandler thread, not on the thread that called
        // back.
        CASHandler.post {
            processResponse(bidResponse, error)
        }
    }

    private fun processResponse(bidResponse: BidResponsed?, error: String?) {
        if (bidResponse == null) {
            // No response becomes error 204, with "No Fill" when the SDK gave no message.
            return onBidRequestFailed(BiddingError(204, error ?: "No Fill", null))
        }

        // For example, a price "1.25" parses to 1.25, while an empty string gives null and is
        // rejected below.
        val price = bidResponse.getPrice().toDoubleOrNull()
        if (price == null) {
            // A rejected response gets a loss notice before the failure is reported.
            bidResponse.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            return onBidRequestFailed(BiddingError(
                406, "Price is empty or not Double: ${bidResponse.getPrice()}", null)
            )
        }

        val adMarkup = bidResponse.getBidToken()
        if (adMarkup == null) {
            bidResponse.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            return onBidRequestFailed(BiddingError(406, "AdMarkup is empty with price: $price", null))
        }

        // The bid is recorded before the response is stored; after that the expiry delay starts
        // and success is signalled.
        setBid(BidResponse(null, "", bidResponse.getBidId(), bidResponse.getCur(), price, adMarkup))
        response = bidResponse

        setExpiredDelay()
        onRequestSuccess()
    }
}
