/*
 * Member injector for AvatarView. attach resolves one binding for BeekeeperCredentials and one for
 * AppCompatImageView's members, getDependencies reports both, and injectMembers sets credentials
 * and then hands the object to the supertype binding for inherited members. attach must run first
 * because both fields are lateinit.
 */
package ch.beekeeper.sdk.ui.customviews

import androidx.appcompat.widget.AppCompatImageView
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import dagger.MembersInjector
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger locates this adapter by its class name
class `AvatarView$$InjectAdapter` : Binding<AvatarView>(null, "members/ch.beekeeper.sdk.ui.customviews.AvatarView", false, AvatarView::class.java), MembersInjector<AvatarView> {
    private lateinit var credentials: Binding<BeekeeperCredentials>
    private lateinit var supertype: Binding<AppCompatImageView>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker?) {
        // A null linker throws here. A null credentials binding returns before the supertype is
        // requested, which leaves both fields unset.
        credentials = (linker!!.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", AvatarView::class.java, javaClass.classLoader) ?: return) as Binding<BeekeeperCredentials>
        // The "members/" key requests the superclass's member injector rather than an instance to
        // provide.
        supertype = (linker.requestBinding("members/androidx.appcompat.widget.AppCompatImageView", AvatarView::class.java, javaClass.classLoader, false, true) ?: return) as Binding<AppCompatImageView>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>?, injectMembersBindings: MutableSet<Binding<*>>?) {
        injectMembersBindings!!.add(credentials)
        injectMembersBindings.add(supertype)
    }

    override fun injectMembers(obj: AvatarView?) {
        obj!!.credentials = credentials.get()
        // Runs after credentials is assigned, so the supertype binding handles only the fields
        // declared above AvatarView.
        supertype.injectMembers(obj)
    }
}
