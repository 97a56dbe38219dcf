/*
 * Runtime-retained injection qualifier that separates bindings of one type marked with the
 * grace-period key.
 */
package com.talvalor.data

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MigrationRequiredGracePeriod
