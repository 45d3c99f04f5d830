package com.lannoren.appmakerstorenative.gadgets.dogpal.youtube

import android.app.Application

import com.google.api.client.extensions.android.json.AndroidJsonFactory
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.services.youtube.YouTube

/**
 * The YouTube Data API client acting for the account chosen in the view model's credential.
 */
fun createYouTube(viewModel: YoutubeUploadViewModel): YouTube =
        YouTube.Builder(NetHttpTransport(), AndroidJsonFactory.getDefaultInstance(), viewModel.mCredential)
                .setApplicationName(viewModel.getApplication<Application>().packageName)
                .build()
