package com.flipboard.networking.flap.data

/**
 * The server's status of one answer: success, its error message and code (sent as "code" and
 * "errorcode"), the id of what the call created, and a message the app adds for its reports.
 */
open class FlapResult {
    var success: Boolean = false
    var message: String? = null
    var errorMessage: String? = null
    var code: Int = 0
    var errorCode: Int = 0
    var socialId: String? = null

    /**
     * Only the success flag decides; code and errorCode default to 0 when absent.
     */
    fun isSuccess(): Boolean = success
}
