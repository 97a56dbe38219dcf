/*
 * Gson-parsed push-rejection reply that carries only the "success" flag, exposed as isSuccess.
 */
package com.talvalor.data.api

import com.google.gson.annotations.SerializedName

data class RejectPushResponse(@SerializedName("success") val isSuccess: Boolean)
