// Stand-in for the Mintegral SDK's bidding (com.mbridge.msdk.mbbid.out): the SDK can't be had
// here, so a bid is priced at the request's floor and its token names the placement and unit.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import com.mbridge.msdk.out.later
import java.util.UUID

/** The price of a bid whose request set no floor. */
private const val DEFAULT_PRICE = "0.5"

internal fun isTokenFor(token: String, placementId: String, unitId: String) =
    token.startsWith("$placementId/$unitId/")

open class CommonBidRequestParams(private val placementId: String, private val unitId: String) {
    internal var floorPrice: String? = null

    fun getmPlacementId() = placementId
    fun getmUnitId() = unitId

    fun setmFloorPrice(price: String?) {
        floorPrice = price
    }
}

class BannerBidRequestParams(placementId: String, unitId: String, val width: Int, val height: Int) :
    CommonBidRequestParams(placementId, unitId)

interface BidListennning {
    fun onSuccessed(bidResponse: BidResponsed?)
    fun onFailed(errorMsg: String?)
}

class BidLossCode private constructor(val code: Int) {
    companion object {
        fun bidTimeOut() = BidLossCode(2)
        fun bidPriceNotHighest() = BidLossCode(102)
    }
}

class BidResponsed(
    private val price: String, private val bidToken: String?, private val bidId: String, private val cur: String
) {
    var isWinNoticeSent = false
        private set
    var lossCode: BidLossCode? = null
        private set

    fun getPrice() = price
    fun getBidToken() = bidToken
    fun getBidId() = bidId
    fun getCur() = cur

    /**
     * This stub only records the notice, whereas the SDK's BidResponsed reports the win to its
     * servers.
     */
    fun sendWinNotice(context: Context) {
        isWinNoticeSent = true
    }

    fun sendLossNotice(context: Context, code: BidLossCode) {
        lossCode = code
    }
}

class BidManager(private val params: CommonBidRequestParams) {
    private var listener: BidListennning? = null

    fun setBidListener(listener: BidListennning) {
        this.listener = listener
    }

    /**
     * This stub always succeeds, priced at the floor or at 0.5 without one, whereas the SDK's bid
     * is a network request that can fail through onFailed.
     */
    fun bid() = later {
        val bidId = UUID.randomUUID().toString()
        val token = "${params.getmPlacementId()}/${params.getmUnitId()}/$bidId"
        listener?.onSuccessed(BidResponsed(params.floorPrice ?: DEFAULT_PRICE, token, bidId, "USD"))
    }
}
