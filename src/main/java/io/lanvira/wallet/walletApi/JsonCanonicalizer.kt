/*
 * Turns a JSON element into one repeatable string by recursing through objects and arrays, so
 * equal content always yields the same text to sign.
 */
package io.lanvira.wallet.walletApi

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** RFC 8785 style: no whitespace, object keys sorted by UTF-16 code units, arrays kept in order. */
interface JsonCanonicalizer {
    fun canonicalize(element: JsonElement): String
}

class RealJsonCanonicalizer : JsonCanonicalizer {
    /**
     * Keys are sorted in String order (UTF-16 units) and re-quoted through JsonPrimitive so they
     * get JSON escaping; primitives keep their own JSON text. For example, {"b":1,"a":[true]}
     * becomes {"a":[true],"b":1}.
     */
    override fun canonicalize(element: JsonElement): String = when (element) {
        is JsonObject -> element.entries.sortedBy { it.key }
            .joinToString(",", "{", "}") { (key, value) -> "${JsonPrimitive(key)}:${canonicalize(value)}" }
        is JsonArray -> element.joinToString(",", "[", "]") { canonicalize(it) }
        is JsonPrimitive -> element.toString()
    }
}
