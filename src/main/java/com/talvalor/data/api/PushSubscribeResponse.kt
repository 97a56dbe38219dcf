/*
 * Gson-parsed push-subscribe reply: the JSON key "success" maps to isSuccess, and message keeps
 * its key.
 */
package com.talvalor.data.api

import com.google.gson.annotations.SerializedName

data class PushSubscribeResponse(@SerializedName("success") val isSuccess: Boolean,
                                 val message: String)
