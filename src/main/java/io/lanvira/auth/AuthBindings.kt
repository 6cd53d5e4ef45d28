/*
 * Declares the auth part of the dependency graph: the auth services it exposes, and a binding from
 * each interface to its Real implementation. The session is persisted in a private
 * SharedPreferences file named lanvira_auth, wrapped in AuthSessionDataStoreHolder.
 * RealAuthStateRepository is bound under both its public read-only interface and the internal one
 * that can restore and update the state.
 */
package io.lanvira.auth

import android.content.Context
import io.lanvira.auth.customAuth.LoginWithCustomAuth
import io.lanvira.auth.customAuth.RealLoginWithCustomAuth
import io.lanvira.auth.email.LoginWithEmail
import io.lanvira.auth.email.RealLoginWithEmail
import io.lanvira.auth.jwt.DecodeJwt
import io.lanvira.auth.jwt.RealDecodeJwt
import io.lanvira.auth.oAuth.LoginWithOAuth
import io.lanvira.auth.oAuth.RealLoginWithOAuth
import io.lanvira.auth.persistence.AuthSessionDataStore
import io.lanvira.auth.persistence.AuthSessionDataStoreHolder
import io.lanvira.auth.persistence.RealAuthSessionDataStore
import io.lanvira.auth.session.AuthSessionResponseDeserializer
import io.lanvira.auth.session.RealAuthSessionResponseDeserializer
import io.lanvira.auth.session.internal.InternalAuthSessionSerializer
import io.lanvira.auth.session.internal.MapRawAuthSessionResponseToAuthSessionResponse
import io.lanvira.auth.session.internal.RealInternalAuthSessionSerializer
import io.lanvira.auth.session.internal.RealMapRawAuthSessionResponseToAuthSessionResponse
import io.lanvira.auth.siwe.LoginWithSiwe
import io.lanvira.auth.siwe.RealLoginWithSiwe
import io.lanvira.auth.sms.LoginWithSms
import io.lanvira.auth.sms.RealLoginWithSms
import me.tatarka.inject.annotations.Provides

interface AuthBindings {
    val authManager: AuthManager
    val authRepository: AuthRepository
    val authStateRepository: AuthStateRepository
    val loginWithCustomAuth: LoginWithCustomAuth
    val loginWithEmail: LoginWithEmail
    val loginWithOAuth: LoginWithOAuth
    val loginWithSiwe: LoginWithSiwe
    val loginWithSms: LoginWithSms

    /**
     * The holder type gives this preferences file its own injection key, separate from the
     * analytics one.
     */
    @Provides fun providePreferencesDataStore(context: Context) = AuthSessionDataStoreHolder(context.getSharedPreferences("lanvira_auth", Context.MODE_PRIVATE))

    @Provides fun authStateRepository(r: RealAuthStateRepository): AuthStateRepository = r
    /**
     * The internal interface adds restore and update, which the public authState view lacks.
     * RealAuthManager is injected with this one.
     */
    @Provides fun internalAuthStateRepository(r: RealAuthStateRepository): InternalAuthStateRepository = r
    @Provides fun authRefreshService(s: RealAuthRefreshService): AuthRefreshService = s
    @Provides fun bind(impl: RealAuthManager): AuthManager = impl
    @Provides fun bind(impl: RealAuthRepository): AuthRepository = impl
    /**
     * RealAuthManager builds its user through a factory of type (AuthManager) -> LanviraUser and
     * passes itself in, because RealLanviraUser in turn depends on an AuthManager.
     */
    @Provides fun bind(impl: RealLanviraUser): LanviraUser = impl
    @Provides fun bind(impl: RealDecodeJwt): DecodeJwt = impl
    @Provides fun bind(impl: RealAuthSessionDataStore): AuthSessionDataStore = impl
    @Provides fun bind(impl: RealInternalAuthSessionSerializer): InternalAuthSessionSerializer = impl
    @Provides fun bind(impl: RealAuthSessionResponseDeserializer): AuthSessionResponseDeserializer = impl
    @Provides
    fun bind(impl: RealMapRawAuthSessionResponseToAuthSessionResponse): MapRawAuthSessionResponseToAuthSessionResponse = impl

    /**
     * Each login flow binds to its Real class, and every one of them signs in through AuthManager.
     */
    @Provides fun bind(impl: RealLoginWithCustomAuth): LoginWithCustomAuth = impl
    @Provides fun bind(impl: RealLoginWithEmail): LoginWithEmail = impl
    @Provides fun bind(impl: RealLoginWithOAuth): LoginWithOAuth = impl
    @Provides fun bind(impl: RealLoginWithSiwe): LoginWithSiwe = impl
    @Provides fun bind(impl: RealLoginWithSms): LoginWithSms = impl
}
