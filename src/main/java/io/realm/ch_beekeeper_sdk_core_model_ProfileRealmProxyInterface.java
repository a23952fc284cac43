/*
 * Declares the accessor contract for a profile record, one realmGet$ and realmSet$ pair per field
 * with matching types. Counters and flags are primitives, names and avatar are Strings, and
 * created and used are Dates. avatarVersions links one Medium object, and customFields holds a
 * RealmList of ProfileField entries, the type whose accessors the profile field contract declares.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.ProfileField;

import java.util.Date;

public interface ch_beekeeper_sdk_core_model_ProfileRealmProxyInterface {
    /**
     * Here id is a String, unlike the int id of the post and translation contracts, so profile and
     * post identifiers are not interchangeable.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$sortOrder();
    public void realmSet$sortOrder(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public boolean realmGet$isComplete();
    public void realmSet$isComplete(boolean value);
    public String realmGet$displayNameExtension();
    public void realmSet$displayNameExtension(String value);
    public boolean realmGet$isBot();
    public void realmSet$isBot(boolean value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    /**
     * avatarVersions is a single linked Medium object, kept beside the plain String avatar rather
     * than replacing it.
     */
    public Medium realmGet$avatarVersions();
    public void realmSet$avatarVersions(Medium value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public boolean realmGet$isMe();
    public void realmSet$isMe(boolean value);
    public boolean realmGet$isManagedByMe();
    public void realmSet$isManagedByMe(boolean value);
    public int realmGet$totalComments();
    public void realmSet$totalComments(int value);
    public int realmGet$totalLikes();
    public void realmSet$totalLikes(int value);
    public int realmGet$totalPosts();
    public void realmSet$totalPosts(int value);
    public Date realmGet$used();
    public void realmSet$used(Date value);
    public RealmList<ProfileField> realmGet$customFields();
    public void realmSet$customFields(RealmList<ProfileField> value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
