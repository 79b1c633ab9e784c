package com.solvilin.client.data.response

//One choice of a select field
data class Options(
    val optionId: String?,
    val optionValue: String?
)
