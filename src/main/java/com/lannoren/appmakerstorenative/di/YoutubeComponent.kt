/*
 * Dagger singleton component that hands out the Google account credential built by YoutubeModule.
 */
package com.lannoren.appmakerstorenative.di

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(YoutubeModule::class)])
interface YoutubeComponent {
    fun getYoutubeCredentials(): GoogleAccountCredential
}
