/*
 * Builds and injects FileDownloadService instances for the Dagger object graph. attach must run
 * first: it asks the linker for bindings of RealmFactory, ConnectivityService and the members
 * binding of JobIntentService. getDependencies reports all three as members-injection
 * dependencies. get constructs the service with its no-argument constructor and passes it through
 * injectMembers, which fills both injected fields and then hands the object to the supertype
 * binding.
 */
package ch.beekeeper.sdk.ui.services

import androidx.core.app.JobIntentService

import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.network.ConnectivityService

import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

import javax.inject.Provider

/** Dagger binding that creates and injects [FileDownloadService]. */
class `FileDownloadService$$InjectAdapter` : Binding<FileDownloadService>("ch.beekeeper.sdk.ui.services.FileDownloadService", "members/ch.beekeeper.sdk.ui.services.FileDownloadService", false, FileDownloadService::class.java), Provider<FileDownloadService>, MembersInjector<FileDownloadService> {

	private lateinit var realmFactory: Binding<RealmFactory>
	private lateinit var network: Binding<ConnectivityService>
	private lateinit var supertype: Binding<JobIntentService>

	@Suppress("UNCHECKED_CAST")
	override fun attach(linker: Linker) {
		// A null from requestBinding makes attach return at once, leaving this field and the ones
		// after it uninitialised, so get or injectMembers would then fail on them.
		realmFactory = (linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", FileDownloadService::class.java, javaClass.classLoader) ?: return) as Binding<RealmFactory>
		network = (linker.requestBinding("ch.beekeeper.sdk.core.network.ConnectivityService", FileDownloadService::class.java, javaClass.classLoader) ?: return) as Binding<ConnectivityService>
		// The "members/" key with the extra flags requests injection of the superclass's members
		// rather than a provided instance.
		supertype =  (linker.requestBinding("members/androidx.core.app.JobIntentService", FileDownloadService::class.java, javaClass.classLoader, false, true) ?: return) as Binding<JobIntentService>
	}

	override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
		injectMembersBindings.add(realmFactory)
		injectMembersBindings.add(network)
		injectMembersBindings.add(supertype)
	}

	override fun get(): FileDownloadService {
		val result = FileDownloadService()
		injectMembers(result)
		return result
	}

	override fun injectMembers(`object`: FileDownloadService) {
		`object`.realmFactory = realmFactory.get()
		`object`.network = network.get()
		// The service's own fields are set first, then the superclass's members.
		supertype.injectMembers(`object`)
	}

}
