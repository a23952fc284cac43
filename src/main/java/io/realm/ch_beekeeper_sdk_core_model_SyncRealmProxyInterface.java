/*
 * Declares Realm accessor pairs for a sync record's int id, long timestamp and syncedAt Date.
 */
package io.realm;

import java.util.Date;

public interface ch_beekeeper_sdk_core_model_SyncRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public Date realmGet$syncedAt();
    public void realmSet$syncedAt(Date value);
}
