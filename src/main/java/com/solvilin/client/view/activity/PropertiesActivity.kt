package com.solvilin.client.view.activity

import androidx.appcompat.app.AppCompatActivity

class PropertiesActivity : AppCompatActivity() {

    //A section of profile rows that takes the address chosen on AddressActivity
    interface FilterableSection {
        fun updatePlace(address: String?, addressType: Int?, countryShortName: String?, stateShortName: String?, city: String?)
    }
}
