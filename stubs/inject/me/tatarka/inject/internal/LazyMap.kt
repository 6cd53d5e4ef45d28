// Stand-in for kotlin-inject's runtime scoping (not served here): the per-component instance map.
package me.tatarka.inject.internal

interface ScopedComponent {
    val _scoped: LazyMap
}

class LazyMap {
    private val map = HashMap<String, Any?>()

    /** Returns what the first call with [key] built; [init] may itself call get with other keys. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, init: () -> T): T = synchronized(this) {
        if (map.containsKey(key)) return map[key] as T
        init().also { map[key] = it }
    }
}
