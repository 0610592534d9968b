package com.daltaza.application

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        var instance: Application? = null
            private set

        val instanceV2: Application
            get() = instance!!
    }
}
