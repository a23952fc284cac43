/*
 * Declares Realm accessor pairs for the typing notifications feature: an enabled flag and a linked
 * ChannelCredentials object.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.ChannelCredentials;

public interface ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxyInterface {
    public boolean realmGet$isEnabled();
    public void realmSet$isEnabled(boolean value);
    public ChannelCredentials realmGet$channelCredentials();
    public void realmSet$channelCredentials(ChannelCredentials value);
}
