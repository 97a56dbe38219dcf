/*
 * Settings object with no renaming annotations, so Gson expects the exact camelCase JSON keys.
 */
package com.talvalor.data.api

data class Settings (val disallowJailbrokenOrRooted: Boolean,
                     val forceLockProtection: Boolean)
