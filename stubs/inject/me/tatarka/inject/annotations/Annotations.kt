// Stand-in for kotlin-inject's runtime annotations (not served here). The processor is not run:
// InjectKmpAppComponent.kt is the graph, so these only mark the code as kotlin-inject would.
package me.tatarka.inject.annotations

annotation class Component

annotation class Provides

annotation class Scope

annotation class Qualifier
