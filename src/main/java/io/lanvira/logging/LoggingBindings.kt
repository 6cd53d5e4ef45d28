/*
 * Lets the injector hand out RealLanviraLogger wherever a LanviraLogger is requested.
 */
package io.lanvira.logging

import me.tatarka.inject.annotations.Provides

interface LoggingBindings {
    val lanviraLogger: LanviraLogger

    @Provides fun bind(impl: RealLanviraLogger): LanviraLogger = impl
}
