package com.solvilin.client.view.activity

import androidx.appcompat.app.AppCompatActivity

class AddressActivity : AppCompatActivity()
