/*
 * Stores one user's profile fields; user_id and age must be supplied, while every String field may
 * be omitted.
 */
package com.dordalor.app.repository.models

data class UserProfile(
        val user_id: Int,
        val image: String = "",
        val full_name: String = "",
        val email: String = "",
        val gender: String = "",
        val age: Int,
        val date_of_birth: String = "",
        val address: String = "",
        val city: String = "",
        val state: String = "",
        val country: String = ""
)
