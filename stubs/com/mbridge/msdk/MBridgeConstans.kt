// Stand-in for the Mintegral SDK's constants (com.mbridge.msdk): the SDK can't be had here.
package com.mbridge.msdk

object MBridgeConstans {
    @JvmField
    var DEBUG = false
}
