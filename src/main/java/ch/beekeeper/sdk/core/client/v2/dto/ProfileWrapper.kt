/*
 * extractProfile copies the self flags onto the user Profile, marks it complete and returns that
 * same instance.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import ch.beekeeper.sdk.core.model.Profile

internal class ProfileWrapper {
    private val user = Profile()
    private val self = ProfileSelf()

    fun extractProfile(): Profile {
        user.isManagedByMe = self.isManagedByMe
        user.isMe = self.isMe
        user.isComplete = true
        return user
    }
}
