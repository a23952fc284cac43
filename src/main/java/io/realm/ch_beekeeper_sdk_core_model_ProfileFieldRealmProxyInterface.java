/*
 * Declares realmGet$ and realmSet$ pairs for one profile field, with String data, two boolean
 * flags and a linked list of dropdown choices.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.DropdownOption;

public interface ch_beekeeper_sdk_core_model_ProfileFieldRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$visibility();
    public void realmSet$visibility(String value);
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public boolean realmGet$isEditable();
    public void realmSet$isEditable(boolean value);
    public boolean realmGet$isRequired();
    public void realmSet$isRequired(boolean value);
    /**
     * options is the only collection in this contract, so every DropdownOption reached from a
     * profile field goes through this one RealmList.
     */
    public RealmList<DropdownOption> realmGet$options();
    public void realmSet$options(RealmList<DropdownOption> value);
}
