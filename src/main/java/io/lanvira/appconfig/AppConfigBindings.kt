/*
 * Binds AppConfigRepository to RealAppConfigRepository for the injector.
 */
package io.lanvira.appconfig

import me.tatarka.inject.annotations.Provides

interface AppConfigBindings {
    @Provides fun bind(impl: RealAppConfigRepository): AppConfigRepository = impl
}
