/*
 * Declares getter and setter pairs for a translated post's title, text, String stateId and int id,
 * using the same field names and types as the post contract.
 */
package io.realm;

public interface ch_beekeeper_sdk_core_model_PostTranslationRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
}
