/*
 * Declares the Realm accessor pairs for every persisted field of a stream record, one realmGet$
 * and one realmSet$ per field. The fields cover scalars, a Date, linked model objects and one
 * list.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.StreamSelf;
import ch.beekeeper.sdk.core.model.local.RealmString;

import java.util.Date;

/**
 * Primitive fields such as id, timestamp and localPosition cannot hold null through these
 * signatures, while the String, Date and object fields can.
 */
public interface ch_beekeeper_sdk_core_model_StreamRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public boolean realmGet$isDefault();
    public void realmSet$isDefault(boolean value);
    /**
     * coverImage, self and channelCredentials carry whole model objects rather than scalar values.
     */
    public Medium realmGet$coverImage();
    public void realmSet$coverImage(Medium value);
    public boolean realmGet$isReadOnly();
    public void realmSet$isReadOnly(boolean value);
    public StreamSelf realmGet$self();
    public void realmSet$self(StreamSelf value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$highlightedTitle();
    public void realmSet$highlightedTitle(String value);
    /**
     * Labels are a RealmList of RealmString items rather than plain String values.
     */
    public RealmList<RealmString> realmGet$highlightedLabels();
    public void realmSet$highlightedLabels(RealmList<RealmString> value);
    public ChannelCredentials realmGet$channelCredentials();
    public void realmSet$channelCredentials(ChannelCredentials value);
    public int realmGet$localPosition();
    public void realmSet$localPosition(int value);
}
