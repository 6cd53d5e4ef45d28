/*
 * Runs the two-step SMS login. sendCode posts the number to passwordless_sms/init and drops the
 * reply. loginWithCode then posts the number and code to passwordless_sms/authenticate and signs
 * the user in through AuthManager.
 */
package io.lanvira.auth.sms

import io.lanvira.auth.AuthManager
import io.lanvira.auth.LanviraUser
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

interface LoginWithSms {
    suspend fun sendCode(phoneNumber: String): Result<Unit>
    suspend fun loginWithCode(code: String, phoneNumber: String): Result<LanviraUser>
}

class RealLoginWithSms(private val authManager: AuthManager) : LoginWithSms {
    override suspend fun sendCode(phoneNumber: String) =
        authManager.initLogin("passwordless_sms/init", buildJsonObject { put("phone_number", phoneNumber) }).map {}

    override suspend fun loginWithCode(code: String, phoneNumber: String) =
        authManager.authenticate("passwordless_sms/authenticate", buildJsonObject { put("phone_number", phoneNumber); put("code", code) })
}
