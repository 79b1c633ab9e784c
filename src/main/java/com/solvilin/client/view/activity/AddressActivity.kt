package com.solvilin.client.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.solvilin.client.R

//Edits the address of the addressType extra (1000 primary, 1001 emergency), starting from the
//userAddress extra; Save returns address, addressType, country, state and city
class AddressActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.addressTitle)
        findViewById<EditText>(R.id.addressText).setText(intent.getStringExtra("userAddress"))
        // These keys are the extras the caller reads back; PropertiesActivity reads address,
        // country, state and city.
        val parts = mapOf("address" to R.id.addressText, "country" to R.id.countryText, "state" to R.id.stateText, "city" to R.id.cityText)
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // A missing addressType comes back as 1000, the primary address.
            val result = Intent().putExtra("addressType", intent.getIntExtra("addressType", 1000))
            // Each part is trimmed, so a part left blank reaches the caller as an empty string.
            parts.forEach { (key, id) -> result.putExtra(key, findViewById<EditText>(id).text.toString().trim()) }
            setResult(RESULT_OK, result)
            finish()
            // This is called after finish so the closing animation replaces the default one.
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
        }
    }
}
