package com.solvilin.client.data.response

//One profile field of the member
data class PropertiesValue(
    val fieldType: String?,
    val fieldName: String?,
    val fieldLabel: String?,
    var fieldValue: String?,
    val required: Boolean?,
    val fieldOptions: List<Options>?
)

//A section of profile fields
data class PropertiesSection(
    val sectionName: String,
    val fields: ArrayList<PropertiesValue>
)
