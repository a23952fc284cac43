/*
 * Supplies FileDownloadService.FileDownloadMonitor receivers to the Dagger graph with a single
 * dependency, AppLifecycleObserver. attach resolves that binding from the linker and must run
 * before get or injectMembers, which both read it. get builds a receiver with the no-argument
 * constructor and fills its field through injectMembers. No supertype binding is requested, so
 * appLifecycleObserver is the only field this adapter sets.
 */
package ch.beekeeper.sdk.ui.services

import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/** Dagger binding that creates and injects [FileDownloadService.FileDownloadMonitor]. */
class `FileDownloadService$FileDownloadMonitor$$InjectAdapter` : Binding<FileDownloadService.FileDownloadMonitor>("ch.beekeeper.sdk.ui.services.FileDownloadService\$FileDownloadMonitor", "members/ch.beekeeper.sdk.ui.services.FileDownloadService\$FileDownloadMonitor", false, FileDownloadService.FileDownloadMonitor::class.java), Provider<FileDownloadService.FileDownloadMonitor>, MembersInjector<FileDownloadService.FileDownloadMonitor> {

	private lateinit var appLifecycleObserver: Binding<AppLifecycleObserver>

	@Suppress("UNCHECKED_CAST")
	override fun attach(linker: Linker) {
		// If the linker returns null, attach returns early and this lateinit field stays
		// uninitialised.
		appLifecycleObserver = (linker.requestBinding("ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver", FileDownloadService.FileDownloadMonitor::class.java, javaClass.classLoader) ?: return) as Binding<AppLifecycleObserver>
	}

	override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
		injectMembersBindings.add(appLifecycleObserver)
	}

	override fun get(): FileDownloadService.FileDownloadMonitor {
		val result = FileDownloadService.FileDownloadMonitor()
		injectMembers(result)
		return result
	}

	override fun injectMembers(`object`: FileDownloadService.FileDownloadMonitor) {
		`object`.appLifecycleObserver = appLifecycleObserver.get()
	}

}
