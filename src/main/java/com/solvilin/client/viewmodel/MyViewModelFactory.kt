package com.solvilin.client.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

//Creates a view model from its constructor that takes the application and then the given params
class MyViewModelFactory(private val application: Application, private val params: Array<Any>) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Takes the first public constructor with params.size + 1 parameters without checking
        // their types; if there is none, first throws.
        val constructor = modelClass.constructors.first { it.parameterTypes.size == params.size + 1 }
        return modelClass.cast(constructor.newInstance(application, *params))!!
    }
}
