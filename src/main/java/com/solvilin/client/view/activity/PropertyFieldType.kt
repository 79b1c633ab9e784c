package com.solvilin.client.view.activity

//The fieldType values of the member's profile fields
enum class PropertyFieldType(val value: String) {
    /**
     * The strings are the fieldType spellings; several differ in case from the constant names.
     */
    Text("text"),
    AlphaText("alphaText"),
    Phone("phone"),
    Email("email"),
    Number("number"),
    TextArea("textArea"),
    Select("select"),
    DatePicker("datePicker"),
    Checkbox("checkbox")
}
