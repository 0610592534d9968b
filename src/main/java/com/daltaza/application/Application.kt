/*
 * Stores the running application statically in onCreate and applies the saved language; instanceV2
 * throws if read before onCreate.
 */
package com.daltaza.application

import lambda.AppLanguage

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppLanguage.apply(this)
    }

    companion object {
        @JvmStatic
        var instance: Application? = null
            private set

        val instanceV2: Application
            get() = instance!!
    }
}
