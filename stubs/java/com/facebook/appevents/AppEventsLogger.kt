// Stand-in for Facebook's app events (a sign-in service's SDK, not rebuilt here).
package com.facebook.appevents

import android.app.Application
import android.util.Log

class AppEventsLogger {
    companion object {
        /**
         * Only logs here, while Facebook's activateApp records an app activation event.
         */
        @JvmStatic
        fun activateApp(application: Application) {
            Log.i("AppEventsLogger", "activateApp")
        }
    }
}
