/*
 * Declares Realm accessor pairs for three fields: a subscribed flag, a RealmList of permission
 * entries and an int unread count.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.local.RealmString;

public interface ch_beekeeper_sdk_core_model_StreamSelfRealmProxyInterface {
    public boolean realmGet$isSubscribed();
    public void realmSet$isSubscribed(boolean value);
    public RealmList<RealmString> realmGet$permissions();
    public void realmSet$permissions(RealmList<RealmString> value);
    public int realmGet$unread();
    public void realmSet$unread(int value);
}
