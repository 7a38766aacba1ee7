package com.dordalor.app.repository.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An event as the server lists it. The four flags are 0 or 1 and describe the signed-in user's
 * relation to the event. Parcelable, so it travels in intents and the "updateEvent" broadcast.
 */
@Parcelize
data class Event(
        val id: Int = 0,
        val image: String = "",
        val latitude: String = "",
        val longitude: String = "",
        val category: String = "",
        val title: String = "",
        val description: String = "",
        val location: String = "",
        val short_date: String = "",
        val date: String = "",
        val duration: String = "",
        val fees: String = "",
        val host_name: String = "",
        val host_description: String = "",
        val start_time: String = "",
        val formatted_start_time: String = "",
        val count: String = "",
        val is_favorited: Int = 0,
        val is_featured: Int = 0,
        val is_interested: Int = 0,
        val checked_in: Int = 0
) : Parcelable
