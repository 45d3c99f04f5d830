package com.lannoren.appmakerstorenative.data.entity

/**
 * The app's credentials (credentials.json), kept for the running process by update().
 */
class AppCredentials {

    companion object {
        /**
         * Volatile, so a value set on one thread is seen by readers on every other thread.
         */
        @Volatile
        var current: AppCredentials? = null
            private set

        fun update(credentials: AppCredentials?) {
            current = credentials
        }
    }
}
