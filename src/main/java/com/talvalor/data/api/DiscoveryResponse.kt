/*
 * Gson-parsed discovery reply: the JSON key "success" fills isSuccess, while message and zone
 * match their own names.
 */
package com.talvalor.data.api

import com.google.gson.annotations.SerializedName

data class DiscoveryResponse(@SerializedName("success") val isSuccess: Boolean,
                             val message: String,
                             val zone: String)
