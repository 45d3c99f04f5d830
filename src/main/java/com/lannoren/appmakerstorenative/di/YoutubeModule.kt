/*
 * Provides a single app-wide Google account credential for OAuth2 access to YouTube.
 */
package com.lannoren.appmakerstorenative.di

import android.app.Application
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class YoutubeModule(val app: Application) {

    @Provides
    @Singleton
    fun provideGoogleAccountCredential(): GoogleAccountCredential {
        // The backoff spaces out retries when fetching a token fails.
        return GoogleAccountCredential.usingOAuth2(
                app, SCOPES).setBackOff(ExponentialBackOff())
    }

    companion object {
        /**
         * Both scopes, read-only access and upload, are requested together.
         */
        private val SCOPES = listOf("https://www.googleapis.com/auth/youtube.readonly",
                "https://www.googleapis.com/auth/youtube.upload")
    }
}
