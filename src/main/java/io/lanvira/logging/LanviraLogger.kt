/*
 * Prints error, info and verbose messages to standard output, prefixed with the app id. A message
 * is printed only when its level is no more detailed than the configured level.
 */
package io.lanvira.logging

interface LanviraLogger {
    fun error(message: String)
    fun info(message: String)
    fun verbose(message: String)
}

class RealLanviraLogger(private val logLevel: LanviraLogLevel, private val appId: String) : LanviraLogger {
    override fun error(message: String) = log(LanviraLogLevel.ERROR, message)
    override fun info(message: String) = log(LanviraLogLevel.INFO, message)
    override fun verbose(message: String) = log(LanviraLogLevel.VERBOSE, message)

    private fun log(level: LanviraLogLevel, message: String) {
        // Enum order does the filtering. With logLevel INFO, ERROR (1) and INFO (2) print but
        // VERBOSE (3) does not. With NONE (0) nothing prints, since every message level is above
        // 0.
        if (level <= logLevel) println("Lanvira [$appId] $level: $message")
    }
}

enum class LanviraLogLevel { NONE, ERROR, INFO, VERBOSE }
