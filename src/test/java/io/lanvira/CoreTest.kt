package io.lanvira

import io.lanvira.logging.LanviraLogLevel
import io.lanvira.stubs.NetworkStandIn
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @Test
    fun componentBuildsAWorkingGraphWithItsOwnScopedParts() = withApi { api ->
        val a = sdk(api)
        val b = sdk(api)
        // Reading a property twice on one component must return the same object, so these parts
        // are held by the component rather than built on each access.
        assertSame(a.authManager, a.authManager)
        assertSame(a.analyticsManager, a.analyticsManager)
        assertSame(a.clientAnalyticsIdRepository, a.clientAnalyticsIdRepository)
        // Two components over the same application and API must still not share these parts.
        assertNotSame(a.authManager, b.authManager)
        assertNotSame(a.analyticsManager, b.analyticsManager)
        assertNotSame(a.clientAnalyticsIdRepository, b.clientAnalyticsIdRepository)
    }

    @Test
    fun loggerPrintsAtOrUnderItsLevelTaggedWithTheAppId() = withApi { api ->
        val out = ByteArrayOutputStream()
        // System.out is swapped for a buffer so that the printed log lines can be compared, and
        // the finally block puts it back even if a call throws.
        val stdout = System.out
        System.setOut(PrintStream(out))
        try {
            // At INFO, error and info are printed and verbose is dropped, which is why the
            // expected text has exactly two lines.
            sdk(api, logLevel = LanviraLogLevel.INFO).lanviraLogger.run { error("e"); info("i"); verbose("v") }
            // A NONE logger prints nothing, even for an error.
            sdk(api, logLevel = LanviraLogLevel.NONE).lanviraLogger.error("hidden")
        } finally {
            System.setOut(stdout)
        }
        assertEquals("Lanvira [test-app] ERROR: e\nLanvira [test-app] INFO: i\n", out.toString())
    }

    @Test
    fun clientIdIsOneOnAContextAndIsTheOneTheApiReceives() = withApi { api ->
        val id = sdk(api).clientAnalyticsIdRepository.loadClientId()
        // A second component on the same application reads back the same id, so the id is kept per
        // context rather than per component.
        val other = sdk(api)
        assertEquals(id, other.clientAnalyticsIdRepository.loadClientId())
        other.loginWithEmail.sendCode("ada@example.com").getOrThrow()
        assertEquals(listOf(id), api.receivedClientIds)
    }

    @Test
    fun analyticsEventReachesTheApiAndOfflineNeitherSendsNorThrows() = withApi { api ->
        val network = NetworkStandIn()
        val sdk = sdk(api, network)
        sdk.analyticsManager.logEvent("opened", mapOf("screen" to "home"))
        val id = sdk.clientAnalyticsIdRepository.loadClientId()
        // The comparison is made on parsed JSON, so key order and spacing in the body the SDK
        // sends do not matter.
        val sent = """{"event_name":"opened","client_id":"$id","payload":{"screen":"home"}}"""
        assertEquals(listOf(Json.parseToJsonElement(sent)), api.receivedEvents)
        network.isConnected = false
        sdk.analyticsManager.logEvent("offline")
        // The count stays at one, so the offline event was neither sent nor able to fail the test
        // by throwing.
        assertEquals(1, api.receivedEvents.size)
        // A call that returns a Result reports being offline as a failure with this message
        // instead.
        assertEquals("No network connection", sdk.loginWithEmail.sendCode("ada@example.com").exceptionOrNull()?.message)
    }
}
