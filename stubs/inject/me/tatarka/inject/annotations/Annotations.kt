// Stand-in for kotlin-inject's runtime annotations (not served here). The processor is not run:
// InjectKmpAppComponent.kt is the graph, so these only mark the code as kotlin-inject would.
package me.tatarka.inject.annotations

@Target(AnnotationTarget.CLASS)
annotation class Component

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class Provides

@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class Scope

@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class Qualifier
