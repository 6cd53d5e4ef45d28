/*
 * Declares a kotlin-inject qualifier that tells apart bindings of the same type by a string value.
 */
package io.lanvira.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import me.tatarka.inject.annotations.Qualifier

@Qualifier
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class Named(val value: String)
