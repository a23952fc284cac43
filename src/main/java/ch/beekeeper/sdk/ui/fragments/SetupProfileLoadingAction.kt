/*
 * Starts the fragment's profile load once the owning check's update test passes.
 */
package ch.beekeeper.sdk.ui.fragments

import org.jdeferred.Promise

internal class SetupProfileLoadingAction(val outer: SetupProfileLoadingCheck) : () -> Promise<Unit, Unit, Unit> {

    override fun invoke() = outer.fragment.loadProfile()

}
