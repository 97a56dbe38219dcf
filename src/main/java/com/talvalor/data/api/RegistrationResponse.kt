/*
 * Gson-parsed registration reply whose snake_case keys "success" and "credential_id" are renamed
 * to Kotlin properties.
 */
package com.talvalor.data.api

import com.google.gson.annotations.SerializedName

data class RegistrationResponse(@SerializedName("success") val isSuccess: Boolean,
                                @SerializedName("credential_id") val credentialId: String,
                                val message: String,
                                val seed: String)
