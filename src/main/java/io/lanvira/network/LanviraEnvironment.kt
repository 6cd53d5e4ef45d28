/*
 * Lists the API environments, each with the base URL that KtorWrapper appends request paths to.
 */
package io.lanvira.network

enum class LanviraEnvironment(val apiUrl: String) {
    PRODUCTION("https://auth.lanvira.io/api/v1/"),
    STAGING("https://auth.staging.lanvira.io/api/v1/"),
}
