/*
 * Fills PinLockView.colors from the BeekeeperColors binding. attach must run first to resolve the
 * binding through the linker. getDependencies then reports it, and injectMembers assigns its value
 * to the view.
 */
package ch.beekeeper.sdk.ui.customviews

import ch.beekeeper.sdk.core.config.BeekeeperColors

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

/** Dagger members injector that supplies [PinLockView.colors]. */
class `PinLockView$$InjectAdapter` : Binding<PinLockView>(null, "members/ch.beekeeper.sdk.ui.customviews.PinLockView", false, PinLockView::class.java), MembersInjector<PinLockView> {

	private lateinit var colors: Binding<BeekeeperColors>

	override fun attach(linker: Linker) {
		// If the linker returns null, attach returns early and leaves colors unset, so the later
		// calls would throw.
		colors = (linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", PinLockView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperColors>
	}

	override fun getDependencies(set: MutableSet<Binding<*>>, set1: MutableSet<Binding<*>>) {
		set1.add(colors)
	}

	override fun injectMembers(view: PinLockView) {
		view.colors = colors.get()
	}
}
