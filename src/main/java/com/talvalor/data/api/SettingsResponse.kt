/*
 * Gson-parsed settings reply: "success" maps to isSuccess, and the nested settings object is
 * parsed into Settings.
 */
package com.talvalor.data.api

import com.google.gson.annotations.SerializedName

data class SettingsResponse(@SerializedName("success") val isSuccess: Boolean,
                            val unpaired: Boolean,
                            val settings: Settings)
