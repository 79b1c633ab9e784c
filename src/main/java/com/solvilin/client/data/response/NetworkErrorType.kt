package com.solvilin.client.data.response

/**
 * The ordinals travel as NetworkErrorInfo.errorType and index values(), so reordering or inserting
 * entries changes what they mean.
 */
enum class NetworkErrorType {
    ServerError,
    NoInternetLayout,
    NoInternetMessage,
    NoDataLayout,
    NoDataMessage,
    LogicError,
    NoResponse
}
