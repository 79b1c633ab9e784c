package com.solvilin.client.data.response

//An error posted by a view model; errorType is the ordinal of a NetworkErrorType
data class NetworkErrorInfo(
    val errorType: Int,
    val msg: String
)
