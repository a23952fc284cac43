/*
 * Backs AddonWrapper objects with rows of the AddonWrapper table in a Realm database. Each row has
 * three nullable string columns (uuid, addonType, rawJson) and six single-object links, one per
 * addon type. A proxy is bound to one row by realm$injectObjectContext, and from then on every
 * realmGet$ and realmSet$ accessor reads or writes that row through the column indexes held in
 * AddonWrapperColumnInfo. Static methods build rows from a JSONObject or a streaming JsonReader,
 * copy outside objects in (copy, copyOrUpdate), write them straight into the table (insert,
 * insertOrUpdate) and take detached snapshots (createDetachedCopy). For the six links, each of
 * these hands off to the matching addon proxy, sharing one identity cache so a shared addon or a
 * cycle is handled once.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon;
import ch.beekeeper.sdk.core.model.addons.DisableInputAddon;
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its accessors go to the bound row rather than to any Java field, so two proxies bound to the
 * same row see the same values, and a write through one is visible through the other.
 */
public class ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy extends AddonWrapper
        implements RealmObjectProxy, ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface {

    /**
     * Caches the column index of each of the nine persisted properties for one schema, so
     * accessors and the static writers address columns by number instead of looking them up by
     * name on every call.
     */
    static final class AddonWrapperColumnInfo extends ColumnInfo {
        /**
         * Each index is the value addColumnDetails returned for that property in the AddonWrapper
         * object schema; the values are only meaningful for the schema they were read from.
         */
        long uuidIndex;
        long addonTypeIndex;
        long inputOptionsAddonIndex;
        long progressAddonIndex;
        long highlightLastMessageAddonIndex;
        long awaitIncomingMessageAddonIndex;
        long textOverrideAddonIndex;
        long disableInputAddonIndex;
        long rawJsonIndex;
        /**
         * Largest column index the schema reports; copy passes it to OsObjectBuilder together with
         * the table when it builds a new row.
         */
        long maxColumnIndexValue;

        AddonWrapperColumnInfo(OsSchemaInfo schemaInfo) {
            // Nine is the number of addColumnDetails calls below and the property count declared
            // in createExpectedObjectSchemaInfo; a property added to one place has to be added to
            // all three and to the copy method.
            super(9);
            // Looks the schema up by the internal class name, which has to agree with
            // INTERNAL_CLASS_NAME, getSimpleClassName and the name given to the schema builder.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AddonWrapper");
            // The Java name and the stored column name are passed as the same string for every
            // property, so the field names and the column names coincide in this class.
            this.uuidIndex = addColumnDetails("uuid", "uuid", objectSchemaInfo);
            this.addonTypeIndex = addColumnDetails("addonType", "addonType", objectSchemaInfo);
            this.inputOptionsAddonIndex = addColumnDetails("inputOptionsAddon", "inputOptionsAddon", objectSchemaInfo);
            this.progressAddonIndex = addColumnDetails("progressAddon", "progressAddon", objectSchemaInfo);
            this.highlightLastMessageAddonIndex = addColumnDetails("highlightLastMessageAddon", "highlightLastMessageAddon", objectSchemaInfo);
            this.awaitIncomingMessageAddonIndex = addColumnDetails("awaitIncomingMessageAddon", "awaitIncomingMessageAddon", objectSchemaInfo);
            this.textOverrideAddonIndex = addColumnDetails("textOverrideAddon", "textOverrideAddon", objectSchemaInfo);
            this.disableInputAddonIndex = addColumnDetails("disableInputAddon", "disableInputAddon", objectSchemaInfo);
            this.rawJsonIndex = addColumnDetails("rawJson", "rawJson", objectSchemaInfo);
            // Read after all columns are registered, so it covers every index stored above.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor reached through copy(boolean): the base class takes over its own state
         * from src, then copy(src, this) brings across the nine indexes and the maximum index.
         */
        AddonWrapperColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Lets the ColumnInfo base class obtain a copy of the right subtype with the requested
            // mutability without knowing the subclass.
            return new AddonWrapperColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume AddonWrapperColumnInfo on each side; any other ColumnInfo subclass
            // here throws ClassCastException.
            final AddonWrapperColumnInfo src = (AddonWrapperColumnInfo) rawSrc;
            final AddonWrapperColumnInfo dst = (AddonWrapperColumnInfo) rawDst;
            // Every index field has to be copied; one left out would keep its default of 0 in the
            // new instance and send that accessor to a different column.
            dst.uuidIndex = src.uuidIndex;
            dst.addonTypeIndex = src.addonTypeIndex;
            dst.inputOptionsAddonIndex = src.inputOptionsAddonIndex;
            dst.progressAddonIndex = src.progressAddonIndex;
            dst.highlightLastMessageAddonIndex = src.highlightLastMessageAddonIndex;
            dst.awaitIncomingMessageAddonIndex = src.awaitIncomingMessageAddonIndex;
            dst.textOverrideAddonIndex = src.textOverrideAddonIndex;
            dst.disableInputAddonIndex = src.disableInputAddonIndex;
            dst.rawJsonIndex = src.rawJsonIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Both fields stay null until realm$injectObjectContext runs, and every accessor dereferences
     * them, so a proxy used before binding fails with a NullPointerException.
     */
    private AddonWrapperColumnInfo columnInfo;
    private ProxyState<AddonWrapper> proxyState;

    /**
     * By the time this body runs, proxyState must already be non-null, and
     * realm$injectObjectContext is the only method here that assigns it. Marking construction
     * finished switches every setter from its construction branch, which obeys the default-value
     * flag, to its normal branch, which checks the Realm and always writes.
     */
    ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returning early keeps a proxy that is already bound from being rebound to whatever row
        // and Realm the current context happens to hold.
        if (this.proxyState != null) {
            return;
        }

        // Reads the context that newProxyInstance fills just before calling the constructor; it
        // supplies the Realm, the row, the column indexes, whether construction-time writes are
        // accepted, and which link fields construction must leave alone.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was staged with this class's column info; newProxyInstance
        // stages it from the schema entry for AddonWrapper.
        this.columnInfo = (AddonWrapperColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue and excludeFields matter only while isUnderConstruction is true; the
        // setters consult them to decide whether an assignment made during construction reaches
        // the row.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$uuid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uuidIndex);
    }

    /**
     * Two paths: while the proxy is under construction the write is dropped unless default values
     * are accepted, and otherwise goes through the Table with a trailing true flag; after
     * construction the Realm is checked first and the Row setter is used. In both paths null
     * clears the column instead of storing a string.
     */
    public void realmSet$uuid(String value) {
        if (proxyState.isUnderConstruction()) {
            // newProxyInstance stages this flag as false, so an assignment made during
            // construction of a proxy for an existing row leaves the stored uuid untouched;
            // createOrUpdateUsingJsonObject asks for true when it creates a new row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // row.getIndex() names the row this proxy is bound to; during construction the
                // write is made at table level with that index.
                row.getTable().setNull(columnInfo.uuidIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.uuidIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Reached only after setConstructionFinished, so every later assignment is checked against
        // the Realm and written unconditionally.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.uuidIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.uuidIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$addonType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.addonTypeIndex);
    }

    /**
     * Same two-branch rule as realmSet$uuid for addonType: construction writes obey the
     * default-value flag, later writes always land after the Realm check, and null clears the
     * column.
     */
    public void realmSet$addonType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.addonTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.addonTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.addonTypeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.addonTypeIndex, value);
        }
    }

    /**
     * An empty link yields null; otherwise realm.get wraps the linked InputOptionsAddon row in a
     * proxy, with default values refused and no excluded fields, so reading the link never writes
     * to the target row.
     */
    public InputOptionsAddon realmGet$inputOptionsAddon() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.inputOptionsAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(InputOptionsAddon.class, proxyState.getRow$realm().getLink(columnInfo.inputOptionsAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * During construction the write is skipped when defaults are refused or the field is excluded;
     * a value that is not yet managed is copied into the Realm first, and the link then stores the
     * target's row index. After construction the value has to be managed already, and null only
     * clears the link.
     */
    public void realmSet$inputOptionsAddon(InputOptionsAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject lists a link here when its JSON carries that key, so
            // an assignment made during construction does not copy an object into the Realm that
            // the JSON value set afterwards would replace.
            if (proxyState.getExcludeFields$realm().contains("inputOptionsAddon")) {
                return;
            }
            // An object outside the Realm has no row to point at, so it is copied in first and the
            // managed copy is linked; the cast means this branch expects a Realm rather than
            // another BaseRealm subclass.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.inputOptionsAddonIndex);
                return;
            }
            // Rejects a value that is not a valid managed object or that belongs to another Realm,
            // before its row index is taken.
            proxyState.checkValidObject(value);
            // A link column holds the target's row index, read from the target proxy's bound row.
            row.getTable().setLink(columnInfo.inputOptionsAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // Unlike the construction branch, a value not yet in the Realm is not copied in here; it
        // has to be managed already or checkValidObject rejects it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // Clearing the link leaves the previously linked InputOptionsAddon row in its own
            // table; nothing is deleted.
            proxyState.getRow$realm().nullifyLink(columnInfo.inputOptionsAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.inputOptionsAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    public ProgressAddon realmGet$progressAddon() {
        // Same lookup as realmGet$inputOptionsAddon, against the progressAddon column and the
        // ProgressAddon class.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.progressAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ProgressAddon.class, proxyState.getRow$realm().getLink(columnInfo.progressAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same construction and normal branches as realmSet$inputOptionsAddon, for the progressAddon
     * column and ProgressAddon values.
     */
    public void realmSet$progressAddon(ProgressAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The string tested here must equal the key createOrUpdateUsingJsonObject adds to
            // excludeFields; if the two ever differ, a value assigned during construction would be
            // copied in and then overwritten by the JSON value.
            if (proxyState.getExcludeFields$realm().contains("progressAddon")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.progressAddonIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.progressAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // After construction a null value clears the link and any other value must already be a
        // valid managed object of this Realm.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.progressAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.progressAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    public HighlightLastMessageAddon realmGet$highlightLastMessageAddon() {
        // Returns null for an empty link, otherwise a proxy for the linked
        // HighlightLastMessageAddon row.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.highlightLastMessageAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(HighlightLastMessageAddon.class, proxyState.getRow$realm().getLink(columnInfo.highlightLastMessageAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * Follows the same rules as the other link setters for the highlightLastMessageAddon column:
     * construction-time writes obey the default and exclusion checks and may copy the value in,
     * later writes require a managed value.
     */
    public void realmSet$highlightLastMessageAddon(HighlightLastMessageAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("highlightLastMessageAddon")) {
                return;
            }
            // Copying in here creates a new HighlightLastMessageAddon row, so a construction-time
            // value that is not already managed always adds a row to that table.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.highlightLastMessageAddonIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.highlightLastMessageAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.highlightLastMessageAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.highlightLastMessageAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    public AwaitIncomingMessageAddon realmGet$awaitIncomingMessageAddon() {
        // Returns null for an empty link, otherwise a proxy for the linked
        // AwaitIncomingMessageAddon row.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.awaitIncomingMessageAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(AwaitIncomingMessageAddon.class, proxyState.getRow$realm().getLink(columnInfo.awaitIncomingMessageAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same two-branch link setter for awaitIncomingMessageAddon; the key tested against
     * excludeFields is the column name.
     */
    public void realmSet$awaitIncomingMessageAddon(AwaitIncomingMessageAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("awaitIncomingMessageAddon")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.awaitIncomingMessageAddonIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.awaitIncomingMessageAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // Outside construction the Realm check comes before any link work, so a write through an
        // unusable Realm fails before the value is inspected.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.awaitIncomingMessageAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.awaitIncomingMessageAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    public TextOverrideAddon realmGet$textOverrideAddon() {
        // Returns null for an empty link, otherwise a proxy for the linked TextOverrideAddon row.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.textOverrideAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(TextOverrideAddon.class, proxyState.getRow$realm().getLink(columnInfo.textOverrideAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same two-branch link setter for textOverrideAddon; the construction branch can copy a value
     * into the Realm, the normal branch cannot.
     */
    public void realmSet$textOverrideAddon(TextOverrideAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("textOverrideAddon")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.textOverrideAddonIndex);
                return;
            }
            // The value may have just been replaced by its managed copy above, so the check
            // applies to the object that is actually linked.
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.textOverrideAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.textOverrideAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.textOverrideAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    public DisableInputAddon realmGet$disableInputAddon() {
        // Returns null for an empty link, otherwise a proxy for the linked DisableInputAddon row.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.disableInputAddonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(DisableInputAddon.class, proxyState.getRow$realm().getLink(columnInfo.disableInputAddonIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same two-branch link setter for disableInputAddon, the last of the six link columns.
     */
    public void realmSet$disableInputAddon(DisableInputAddon value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("disableInputAddon")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.disableInputAddonIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.disableInputAddonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.disableInputAddonIndex);
            return;
        }
        proxyState.checkValidObject(value);
        // The row index of the value's bound row is what gets stored, so the value must stay bound
        // to a row of this Realm for the link to stay meaningful.
        proxyState.getRow$realm().setLink(columnInfo.disableInputAddonIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    @SuppressWarnings("cast")
    public String realmGet$rawJson() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.rawJsonIndex);
    }

    /**
     * Same two-branch rule as the other string setters, for rawJson; no excludeFields check
     * applies to string columns, so only the default-value flag can drop a construction-time
     * write.
     */
    public void realmSet$rawJson(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.rawJsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.rawJsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.rawJsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.rawJsonIndex, value);
        }
    }

    /**
     * Built once when the class is loaded; getExpectedObjectSchemaInfo hands out this same
     * instance on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares 9 persisted properties and 0 computed ones; the first count has to match the
        // properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("AddonWrapper", 9, 0);
        // The three false flags make the column not a primary key, not indexed and not required,
        // so it accepts null, which the null branches of the string setters rely on.
        builder.addPersistedProperty("uuid", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("addonType", RealmFieldType.STRING, false, false, false);
        // A link property names its target by internal class name; each name has to equal the name
        // that target class registers in the schema.
        builder.addPersistedLinkProperty("inputOptionsAddon", RealmFieldType.OBJECT, "InputOptionsAddon");
        builder.addPersistedLinkProperty("progressAddon", RealmFieldType.OBJECT, "ProgressAddon");
        builder.addPersistedLinkProperty("highlightLastMessageAddon", RealmFieldType.OBJECT, "HighlightLastMessageAddon");
        builder.addPersistedLinkProperty("awaitIncomingMessageAddon", RealmFieldType.OBJECT, "AwaitIncomingMessageAddon");
        builder.addPersistedLinkProperty("textOverrideAddon", RealmFieldType.OBJECT, "TextOverrideAddon");
        builder.addPersistedLinkProperty("disableInputAddon", RealmFieldType.OBJECT, "DisableInputAddon");
        builder.addPersistedProperty("rawJson", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Creates a fresh column-index map for the given schema; the result is only valid for that
     * schema.
     */
    public static AddonWrapperColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new AddonWrapperColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        // The name the object is known by in the schema; it matches INTERNAL_CLASS_NAME and the
        // names used in the column info and schema builder.
        return "AddonWrapper";
    }

    public static final class ClassNameHelper {
        /**
         * Same internal name as getSimpleClassName, exposed as a compile-time constant.
         */
        public static final String INTERNAL_CLASS_NAME = "AddonWrapper";
    }

    /**
     * Creates a new row, then applies each key present in json: an explicit JSON null clears the
     * field, an absent key leaves the value written during construction, and a nested object is
     * made into a managed addon by that addon's own method before being linked. The update flag is
     * only passed on to those nested calls. Example: {"addonType":"x","progressAddon":null} sets
     * addonType, clears progressAddon and leaves the other seven fields as construction left them.
     */
    @SuppressWarnings("cast")
    public static AddonWrapper createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 6 equals the number of link fields; only link fields are listed because the
        // string setters never consult excludeFields.
        final List<String> excludeFields = new ArrayList<String>(6);
        if (json.has("inputOptionsAddon")) {
            excludeFields.add("inputOptionsAddon");
        }
        if (json.has("progressAddon")) {
            excludeFields.add("progressAddon");
        }
        if (json.has("highlightLastMessageAddon")) {
            excludeFields.add("highlightLastMessageAddon");
        }
        if (json.has("awaitIncomingMessageAddon")) {
            excludeFields.add("awaitIncomingMessageAddon");
        }
        if (json.has("textOverrideAddon")) {
            excludeFields.add("textOverrideAddon");
        }
        if (json.has("disableInputAddon")) {
            excludeFields.add("disableInputAddon");
        }
        // The true flag and the exclusion list correspond to the acceptDefaultValue and
        // excludeFields checks in the setters' construction branch; excluded links are set from
        // the JSON below instead.
        AddonWrapper obj = realm.createObjectInternal(AddonWrapper.class, true, excludeFields);

        // The interface cast gives access to the realmSet$ accessors on whatever object
        // createObjectInternal returned.
        final ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface objProxy = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) obj;
        // has() tests presence and isNull() tests an explicit null, so a missing key keeps the
        // constructed value while "uuid": null actively clears it.
        if (json.has("uuid")) {
            if (json.isNull("uuid")) {
                objProxy.realmSet$uuid(null);
            } else {
                objProxy.realmSet$uuid((String) json.getString("uuid"));
            }
        }
        if (json.has("addonType")) {
            if (json.isNull("addonType")) {
                objProxy.realmSet$addonType(null);
            } else {
                objProxy.realmSet$addonType((String) json.getString("addonType"));
            }
        }
        // A key that is present disables the construction-time value for this link through
        // excludeFields, so the value set here is the only one written.
        if (json.has("inputOptionsAddon")) {
            if (json.isNull("inputOptionsAddon")) {
                objProxy.realmSet$inputOptionsAddon(null);
            } else {
                // getJSONObject throws JSONException if the value is not an object; the exception
                // leaves this method after the row has already been created.
                InputOptionsAddon inputOptionsAddonObj = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("inputOptionsAddon"), update);
                objProxy.realmSet$inputOptionsAddon(inputOptionsAddonObj);
            }
        }
        if (json.has("progressAddon")) {
            if (json.isNull("progressAddon")) {
                objProxy.realmSet$progressAddon(null);
            } else {
                ProgressAddon progressAddonObj = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("progressAddon"), update);
                objProxy.realmSet$progressAddon(progressAddonObj);
            }
        }
        if (json.has("highlightLastMessageAddon")) {
            if (json.isNull("highlightLastMessageAddon")) {
                objProxy.realmSet$highlightLastMessageAddon(null);
            } else {
                HighlightLastMessageAddon highlightLastMessageAddonObj = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("highlightLastMessageAddon"), update);
                objProxy.realmSet$highlightLastMessageAddon(highlightLastMessageAddonObj);
            }
        }
        if (json.has("awaitIncomingMessageAddon")) {
            if (json.isNull("awaitIncomingMessageAddon")) {
                objProxy.realmSet$awaitIncomingMessageAddon(null);
            } else {
                AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("awaitIncomingMessageAddon"), update);
                objProxy.realmSet$awaitIncomingMessageAddon(awaitIncomingMessageAddonObj);
            }
        }
        if (json.has("textOverrideAddon")) {
            if (json.isNull("textOverrideAddon")) {
                objProxy.realmSet$textOverrideAddon(null);
            } else {
                TextOverrideAddon textOverrideAddonObj = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("textOverrideAddon"), update);
                objProxy.realmSet$textOverrideAddon(textOverrideAddonObj);
            }
        }
        if (json.has("disableInputAddon")) {
            if (json.isNull("disableInputAddon")) {
                objProxy.realmSet$disableInputAddon(null);
            } else {
                DisableInputAddon disableInputAddonObj = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("disableInputAddon"), update);
                objProxy.realmSet$disableInputAddon(disableInputAddonObj);
            }
        }
        // rawJson is stored as the string value of the key; a nested object under this key is not
        // serialised here.
        if (json.has("rawJson")) {
            if (json.isNull("rawJson")) {
                objProxy.realmSet$rawJson(null);
            } else {
                objProxy.realmSet$rawJson((String) json.getString("rawJson"));
            }
        }
        // The object returned is the one createObjectInternal produced, now with every field named
        // in the JSON applied.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new AddonWrapper instance, then copies it into
     * the Realm with copyToRealm and returns that managed copy rather than obj. Keys are matched
     * exactly and unknown keys are skipped, so extra fields in the input are tolerated.
     * TargetApi(11) reflects that android.util.JsonReader is available from API level 11.
     */
    @TargetApi(11)
    @SuppressWarnings("cast")
    public static AddonWrapper createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Built with a plain constructor call, outside any staged object context, and only filled
        // from the stream before copyToRealm.
        final AddonWrapper obj = new AddonWrapper();
        final ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface objProxy = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) obj;
        // The reader has to be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uuid")) {
                // A JSON null still has to be consumed with skipValue, or the next nextName call
                // would land on the null value instead of a name.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uuid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uuid(null);
                }
            } else if (name.equals("addonType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$addonType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$addonType(null);
                }
            } else if (name.equals("inputOptionsAddon")) {
                // The null test comes first for links because the child reader is handed the
                // stream only when an actual value follows.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$inputOptionsAddon(null);
                } else {
                    // The child proxy's createUsingJsonStream reads the nested value from this
                    // same reader, and whatever it returns is stored in the field.
                    InputOptionsAddon inputOptionsAddonObj = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$inputOptionsAddon(inputOptionsAddonObj);
                }
            } else if (name.equals("progressAddon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$progressAddon(null);
                } else {
                    ProgressAddon progressAddonObj = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$progressAddon(progressAddonObj);
                }
            } else if (name.equals("highlightLastMessageAddon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$highlightLastMessageAddon(null);
                } else {
                    HighlightLastMessageAddon highlightLastMessageAddonObj = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$highlightLastMessageAddon(highlightLastMessageAddonObj);
                }
            } else if (name.equals("awaitIncomingMessageAddon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$awaitIncomingMessageAddon(null);
                } else {
                    AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$awaitIncomingMessageAddon(awaitIncomingMessageAddonObj);
                }
            } else if (name.equals("textOverrideAddon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$textOverrideAddon(null);
                } else {
                    TextOverrideAddon textOverrideAddonObj = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$textOverrideAddon(textOverrideAddonObj);
                }
            } else if (name.equals("disableInputAddon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$disableInputAddon(null);
                } else {
                    DisableInputAddon disableInputAddonObj = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$disableInputAddon(disableInputAddonObj);
                }
            } else if (name.equals("rawJson")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$rawJson((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$rawJson(null);
                }
            } else {
                // Any key not named above is consumed and ignored, keeping the reader in step for
                // the next name.
                reader.skipValue();
            }
        }
        // Called after the loop ends, so the reader is left just past this object for the caller.
        reader.endObject();
        // copyToRealm copies obj and whatever its link fields hold; the managed object it returns
        // is what callers must use from here on.
        return realm.copyToRealm(obj);
    }

    /**
     * Binds a new proxy to an existing row: it stages the Realm, the row, this class's column
     * indexes, a false default-value flag and an empty exclusion list in the shared object
     * context, constructs the proxy, then clears the context.
     */
    private static ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(AddonWrapper.class), false, Collections.<String>emptyList());
        ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy obj = new ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy();
        // Clearing right after construction keeps a later construction from picking up this row,
        // column info or flag by mistake.
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed AddonWrapper for object: the object itself if it already belongs to a
     * Realm at the same path, the copy already made during this import if the cache has one, and
     * otherwise a new copy from copy. The update flag is only forwarded to copy.
     */
    public static AddonWrapper copyOrUpdate(Realm realm, AddonWrapperColumnInfo columnInfo, AddonWrapper object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only managed proxies carry a Realm; a plain AddonWrapper skips these checks and goes
        // straight to the cache or a copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // A managed object from another thread is refused with IllegalArgumentException before
            // any cache lookup or copying.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // The same path means the same database file, so the object is returned as it is; a
            // managed object from another file falls through and is copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is keyed by source object identity for the whole import, so one source object
        // yields a single managed row even when it is reached more than once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AddonWrapper) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Builds the new row in two phases: the three string columns go in through OsObjectBuilder and
     * createNewObject, the new proxy is put in the cache, and only then are the six links
     * resolved, each from the cache or by copyOrUpdate on the matching addon proxy.
     */
    public static AddonWrapper copy(Realm realm, AddonWrapperColumnInfo columnInfo, AddonWrapper newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Checked again because copy can also be called directly, not only through copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (AddonWrapper) cachedRealmObject;
        }

        // Reads through the accessor interface, so the source can be a plain AddonWrapper or a
        // proxy bound to another Realm.
        final ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface realmSource = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) newObject;

        Table table = realm.getTable(AddonWrapper.class);
        // flags is the caller's set of import options, passed to the builder along with the table
        // and the largest column index.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.uuidIndex, realmSource.realmGet$uuid());
        // Null strings are passed on as they are; the builder receives null for an empty column.
        builder.addString(columnInfo.addonTypeIndex, realmSource.realmGet$addonType());
        builder.addString(columnInfo.rawJsonIndex, realmSource.realmGet$rawJson());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // newProxyInstance stages a false default-value flag, so nothing assigned during
        // construction of this proxy overwrites the values just written.
        ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, (RealmObjectProxy) realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        InputOptionsAddon inputOptionsAddonObj = realmSource.realmGet$inputOptionsAddon();
        // A null source link leaves the new row's link empty.
        if (inputOptionsAddonObj == null) {
            realmObjectCopy.realmSet$inputOptionsAddon(null);
        } else {
            // A cache hit means this addon was already copied during this import, so the new
            // wrapper links to that same managed row instead of a second copy.
            InputOptionsAddon cacheinputOptionsAddon = (InputOptionsAddon) cache.get(inputOptionsAddonObj);
            if (cacheinputOptionsAddon != null) {
                realmObjectCopy.realmSet$inputOptionsAddon(cacheinputOptionsAddon);
            } else {
                // Otherwise the addon proxy copies it, using the column info the schema holds for
                // InputOptionsAddon and the same cache and flags, so nested objects share the
                // import's identity map.
                realmObjectCopy.realmSet$inputOptionsAddon(ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.InputOptionsAddonColumnInfo) realm.getSchema().getColumnInfo(InputOptionsAddon.class), inputOptionsAddonObj, update, cache, flags));
            }
        }

        ProgressAddon progressAddonObj = realmSource.realmGet$progressAddon();
        if (progressAddonObj == null) {
            realmObjectCopy.realmSet$progressAddon(null);
        } else {
            ProgressAddon cacheprogressAddon = (ProgressAddon) cache.get(progressAddonObj);
            if (cacheprogressAddon != null) {
                realmObjectCopy.realmSet$progressAddon(cacheprogressAddon);
            } else {
                // Same resolution for progressAddon: cache first, then a copy through the
                // ProgressAddon proxy.
                realmObjectCopy.realmSet$progressAddon(ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.ProgressAddonColumnInfo) realm.getSchema().getColumnInfo(ProgressAddon.class), progressAddonObj, update, cache, flags));
            }
        }

        HighlightLastMessageAddon highlightLastMessageAddonObj = realmSource.realmGet$highlightLastMessageAddon();
        if (highlightLastMessageAddonObj == null) {
            realmObjectCopy.realmSet$highlightLastMessageAddon(null);
        } else {
            HighlightLastMessageAddon cachehighlightLastMessageAddon = (HighlightLastMessageAddon) cache.get(highlightLastMessageAddonObj);
            if (cachehighlightLastMessageAddon != null) {
                realmObjectCopy.realmSet$highlightLastMessageAddon(cachehighlightLastMessageAddon);
            } else {
                // Same resolution for highlightLastMessageAddon through its own proxy and column
                // info.
                realmObjectCopy.realmSet$highlightLastMessageAddon(ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.HighlightLastMessageAddonColumnInfo) realm.getSchema().getColumnInfo(HighlightLastMessageAddon.class), highlightLastMessageAddonObj, update, cache, flags));
            }
        }

        AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = realmSource.realmGet$awaitIncomingMessageAddon();
        if (awaitIncomingMessageAddonObj == null) {
            realmObjectCopy.realmSet$awaitIncomingMessageAddon(null);
        } else {
            AwaitIncomingMessageAddon cacheawaitIncomingMessageAddon = (AwaitIncomingMessageAddon) cache.get(awaitIncomingMessageAddonObj);
            if (cacheawaitIncomingMessageAddon != null) {
                realmObjectCopy.realmSet$awaitIncomingMessageAddon(cacheawaitIncomingMessageAddon);
            } else {
                // Same resolution for awaitIncomingMessageAddon through its own proxy and column
                // info.
                realmObjectCopy.realmSet$awaitIncomingMessageAddon(ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.AwaitIncomingMessageAddonColumnInfo) realm.getSchema().getColumnInfo(AwaitIncomingMessageAddon.class), awaitIncomingMessageAddonObj, update, cache, flags));
            }
        }

        TextOverrideAddon textOverrideAddonObj = realmSource.realmGet$textOverrideAddon();
        if (textOverrideAddonObj == null) {
            realmObjectCopy.realmSet$textOverrideAddon(null);
        } else {
            TextOverrideAddon cachetextOverrideAddon = (TextOverrideAddon) cache.get(textOverrideAddonObj);
            if (cachetextOverrideAddon != null) {
                realmObjectCopy.realmSet$textOverrideAddon(cachetextOverrideAddon);
            } else {
                // Same resolution for textOverrideAddon through its own proxy and column info.
                realmObjectCopy.realmSet$textOverrideAddon(ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.TextOverrideAddonColumnInfo) realm.getSchema().getColumnInfo(TextOverrideAddon.class), textOverrideAddonObj, update, cache, flags));
            }
        }

        DisableInputAddon disableInputAddonObj = realmSource.realmGet$disableInputAddon();
        if (disableInputAddonObj == null) {
            realmObjectCopy.realmSet$disableInputAddon(null);
        } else {
            DisableInputAddon cachedisableInputAddon = (DisableInputAddon) cache.get(disableInputAddonObj);
            if (cachedisableInputAddon != null) {
                realmObjectCopy.realmSet$disableInputAddon(cachedisableInputAddon);
            } else {
                // Same resolution for disableInputAddon, the last link, through its own proxy and
                // column info.
                realmObjectCopy.realmSet$disableInputAddon(ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.copyOrUpdate(realm, (ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.DisableInputAddonColumnInfo) realm.getSchema().getColumnInfo(DisableInputAddon.class), disableInputAddonObj, update, cache, flags));
            }
        }

        // The returned proxy is the same instance stored in the cache under newObject.
        return realmObjectCopy;
    }

    /**
     * Writes object as a new row with native setters and returns its row index, without creating a
     * proxy for it. A managed object from a Realm at the same path is not written again; its
     * current row index is returned instead. Null strings and null links are skipped, so those
     * columns keep whatever the new row starts with.
     */
    public static long insert(Realm realm, AddonWrapper object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // The object is left exactly as it is stored and is not put into the cache here.
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AddonWrapper.class);
        long tableNativePtr = table.getNativePtr();
        AddonWrapperColumnInfo columnInfo = (AddonWrapperColumnInfo) realm.getSchema().getColumnInfo(AddonWrapper.class);
        // Every call that gets past the check above adds a new row; nothing looks for an existing
        // row with the same values.
        long rowIndex = OsObject.createRow(table);
        // Recorded before any link is followed, so a nested insert sharing this cache that reaches
        // this object again finds its row index instead of adding another row.
        cache.put(object, rowIndex);

        String realmGet$uuid = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$uuid();
        if (realmGet$uuid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uuidIndex, rowIndex, realmGet$uuid, false);
        }

        String realmGet$addonType = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$addonType();
        if (realmGet$addonType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, realmGet$addonType, false);
        }

        InputOptionsAddon inputOptionsAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$inputOptionsAddon();
        if (inputOptionsAddonObj != null) {
            // A cache hit links to the row an earlier insert in the same call chain already made.
            // Example: one ProgressAddon instance linked from two wrappers is inserted once, and
            // both wrappers point at that row.
            Long cacheinputOptionsAddon = cache.get(inputOptionsAddonObj);
            if (cacheinputOptionsAddon == null) {
                // On a miss the addon proxy inserts the addon, records it in the same cache and
                // returns its new row index for the link.
                cacheinputOptionsAddon = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insert(realm, inputOptionsAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.inputOptionsAddonIndex, rowIndex, cacheinputOptionsAddon, false);
        }

        ProgressAddon progressAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$progressAddon();
        if (progressAddonObj != null) {
            Long cacheprogressAddon = cache.get(progressAddonObj);
            if (cacheprogressAddon == null) {
                cacheprogressAddon = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insert(realm, progressAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.progressAddonIndex, rowIndex, cacheprogressAddon, false);
        }

        HighlightLastMessageAddon highlightLastMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$highlightLastMessageAddon();
        if (highlightLastMessageAddonObj != null) {
            Long cachehighlightLastMessageAddon = cache.get(highlightLastMessageAddonObj);
            if (cachehighlightLastMessageAddon == null) {
                cachehighlightLastMessageAddon = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insert(realm, highlightLastMessageAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.highlightLastMessageAddonIndex, rowIndex, cachehighlightLastMessageAddon, false);
        }

        AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$awaitIncomingMessageAddon();
        if (awaitIncomingMessageAddonObj != null) {
            Long cacheawaitIncomingMessageAddon = cache.get(awaitIncomingMessageAddonObj);
            if (cacheawaitIncomingMessageAddon == null) {
                cacheawaitIncomingMessageAddon = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insert(realm, awaitIncomingMessageAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.awaitIncomingMessageAddonIndex, rowIndex, cacheawaitIncomingMessageAddon, false);
        }

        TextOverrideAddon textOverrideAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$textOverrideAddon();
        if (textOverrideAddonObj != null) {
            Long cachetextOverrideAddon = cache.get(textOverrideAddonObj);
            if (cachetextOverrideAddon == null) {
                cachetextOverrideAddon = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insert(realm, textOverrideAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.textOverrideAddonIndex, rowIndex, cachetextOverrideAddon, false);
        }

        DisableInputAddon disableInputAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$disableInputAddon();
        if (disableInputAddonObj != null) {
            Long cachedisableInputAddon = cache.get(disableInputAddonObj);
            if (cachedisableInputAddon == null) {
                cachedisableInputAddon = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insert(realm, disableInputAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.disableInputAddonIndex, rowIndex, cachedisableInputAddon, false);
        }

        String realmGet$rawJson = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$rawJson();
        if (realmGet$rawJson != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, realmGet$rawJson, false);
        }
        // The returned index lets a parent object's insert link to this row.
        return rowIndex;
    }

    /**
     * Inserts every AddonWrapper from the iterator, looking up the table, native pointer and
     * column info once for the whole batch. An object already in the cache is skipped, so a
     * duplicate in the iterator is written once; a managed object from a Realm at the same path is
     * only recorded in the cache. Null values are skipped as in the single-object insert.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(AddonWrapper.class);
        long tableNativePtr = table.getNativePtr();
        AddonWrapperColumnInfo columnInfo = (AddonWrapperColumnInfo) realm.getSchema().getColumnInfo(AddonWrapper.class);
        AddonWrapper object = null;
        while (objects.hasNext()) {
            // Each element is cast to AddonWrapper, so the iterator has to yield only AddonWrapper
            // objects.
            object = (AddonWrapper) objects.next();
            // Objects already written earlier in this batch, or by a nested insert that shares the
            // cache, are not written twice.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // The managed object's existing row index goes into the cache so later links to it
                // in this batch point at that row.
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = OsObject.createRow(table);
            // Cached before its fields are written, for the same reason as in the single-object
            // insert.
            cache.put(object, rowIndex);

            String realmGet$uuid = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$uuid();
            if (realmGet$uuid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uuidIndex, rowIndex, realmGet$uuid, false);
            }

            String realmGet$addonType = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$addonType();
            if (realmGet$addonType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, realmGet$addonType, false);
            }

            InputOptionsAddon inputOptionsAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$inputOptionsAddon();
            if (inputOptionsAddonObj != null) {
                // Addons shared between wrappers in the batch resolve to the row made the first
                // time they were met.
                Long cacheinputOptionsAddon = cache.get(inputOptionsAddonObj);
                if (cacheinputOptionsAddon == null) {
                    cacheinputOptionsAddon = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insert(realm, inputOptionsAddonObj, cache);
                }
                // Links in this loop are written through the Table object, with the row indexes
                // coming from the cache or the nested insert just above.
                table.setLink(columnInfo.inputOptionsAddonIndex, rowIndex, cacheinputOptionsAddon, false);
            }

            ProgressAddon progressAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$progressAddon();
            if (progressAddonObj != null) {
                Long cacheprogressAddon = cache.get(progressAddonObj);
                if (cacheprogressAddon == null) {
                    cacheprogressAddon = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insert(realm, progressAddonObj, cache);
                }
                table.setLink(columnInfo.progressAddonIndex, rowIndex, cacheprogressAddon, false);
            }

            HighlightLastMessageAddon highlightLastMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$highlightLastMessageAddon();
            if (highlightLastMessageAddonObj != null) {
                Long cachehighlightLastMessageAddon = cache.get(highlightLastMessageAddonObj);
                if (cachehighlightLastMessageAddon == null) {
                    cachehighlightLastMessageAddon = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insert(realm, highlightLastMessageAddonObj, cache);
                }
                table.setLink(columnInfo.highlightLastMessageAddonIndex, rowIndex, cachehighlightLastMessageAddon, false);
            }

            AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$awaitIncomingMessageAddon();
            if (awaitIncomingMessageAddonObj != null) {
                Long cacheawaitIncomingMessageAddon = cache.get(awaitIncomingMessageAddonObj);
                if (cacheawaitIncomingMessageAddon == null) {
                    cacheawaitIncomingMessageAddon = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insert(realm, awaitIncomingMessageAddonObj, cache);
                }
                table.setLink(columnInfo.awaitIncomingMessageAddonIndex, rowIndex, cacheawaitIncomingMessageAddon, false);
            }

            TextOverrideAddon textOverrideAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$textOverrideAddon();
            if (textOverrideAddonObj != null) {
                Long cachetextOverrideAddon = cache.get(textOverrideAddonObj);
                if (cachetextOverrideAddon == null) {
                    cachetextOverrideAddon = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insert(realm, textOverrideAddonObj, cache);
                }
                table.setLink(columnInfo.textOverrideAddonIndex, rowIndex, cachetextOverrideAddon, false);
            }

            DisableInputAddon disableInputAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$disableInputAddon();
            if (disableInputAddonObj != null) {
                Long cachedisableInputAddon = cache.get(disableInputAddonObj);
                if (cachedisableInputAddon == null) {
                    cachedisableInputAddon = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insert(realm, disableInputAddonObj, cache);
                }
                table.setLink(columnInfo.disableInputAddonIndex, rowIndex, cachedisableInputAddon, false);
            }

            // The last column of each object is written before the loop moves on, so every row is
            // complete before the next object starts.
            String realmGet$rawJson = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$rawJson();
            if (realmGet$rawJson != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, realmGet$rawJson, false);
            }
        }
    }

    /**
     * Same flow as the single-object insert, but every column is written: a null string becomes an
     * explicit null, a null link is cleared with nativeNullifyLink, and nested addons go through
     * their own insertOrUpdate. Each call that gets past the managed-object check still creates a
     * new row with OsObject.createRow.
     */
    public static long insertOrUpdate(Realm realm, AddonWrapper object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(AddonWrapper.class);
        long tableNativePtr = table.getNativePtr();
        AddonWrapperColumnInfo columnInfo = (AddonWrapperColumnInfo) realm.getSchema().getColumnInfo(AddonWrapper.class);
        long rowIndex = OsObject.createRow(table);
        // Cached before any link is followed, so a nested insertOrUpdate that reaches this object
        // again reuses this row index.
        cache.put(object, rowIndex);

        String realmGet$uuid = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$uuid();
        if (realmGet$uuid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.uuidIndex, rowIndex, realmGet$uuid, false);
        } else {
            // Written as null explicitly rather than skipped, so the column is set for null values
            // too.
            Table.nativeSetNull(tableNativePtr, columnInfo.uuidIndex, rowIndex, false);
        }

        String realmGet$addonType = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$addonType();
        if (realmGet$addonType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, realmGet$addonType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, false);
        }

        InputOptionsAddon inputOptionsAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$inputOptionsAddon();
        if (inputOptionsAddonObj != null) {
            Long cacheinputOptionsAddon = cache.get(inputOptionsAddonObj);
            if (cacheinputOptionsAddon == null) {
                // Nested addons go through insertOrUpdate rather than insert, keeping the same
                // null-writing rule all the way down the links.
                cacheinputOptionsAddon = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insertOrUpdate(realm, inputOptionsAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.inputOptionsAddonIndex, rowIndex, cacheinputOptionsAddon, false);
        } else {
            // Clearing the link explicitly means a null field always leaves this link empty,
            // whatever the row held before.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.inputOptionsAddonIndex, rowIndex);
        }

        ProgressAddon progressAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$progressAddon();
        if (progressAddonObj != null) {
            Long cacheprogressAddon = cache.get(progressAddonObj);
            if (cacheprogressAddon == null) {
                cacheprogressAddon = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insertOrUpdate(realm, progressAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.progressAddonIndex, rowIndex, cacheprogressAddon, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.progressAddonIndex, rowIndex);
        }

        HighlightLastMessageAddon highlightLastMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$highlightLastMessageAddon();
        if (highlightLastMessageAddonObj != null) {
            Long cachehighlightLastMessageAddon = cache.get(highlightLastMessageAddonObj);
            if (cachehighlightLastMessageAddon == null) {
                cachehighlightLastMessageAddon = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, highlightLastMessageAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.highlightLastMessageAddonIndex, rowIndex, cachehighlightLastMessageAddon, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.highlightLastMessageAddonIndex, rowIndex);
        }

        AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$awaitIncomingMessageAddon();
        if (awaitIncomingMessageAddonObj != null) {
            Long cacheawaitIncomingMessageAddon = cache.get(awaitIncomingMessageAddonObj);
            if (cacheawaitIncomingMessageAddon == null) {
                cacheawaitIncomingMessageAddon = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, awaitIncomingMessageAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.awaitIncomingMessageAddonIndex, rowIndex, cacheawaitIncomingMessageAddon, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.awaitIncomingMessageAddonIndex, rowIndex);
        }

        TextOverrideAddon textOverrideAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$textOverrideAddon();
        if (textOverrideAddonObj != null) {
            Long cachetextOverrideAddon = cache.get(textOverrideAddonObj);
            if (cachetextOverrideAddon == null) {
                cachetextOverrideAddon = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insertOrUpdate(realm, textOverrideAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.textOverrideAddonIndex, rowIndex, cachetextOverrideAddon, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.textOverrideAddonIndex, rowIndex);
        }

        DisableInputAddon disableInputAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$disableInputAddon();
        if (disableInputAddonObj != null) {
            Long cachedisableInputAddon = cache.get(disableInputAddonObj);
            if (cachedisableInputAddon == null) {
                cachedisableInputAddon = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insertOrUpdate(realm, disableInputAddonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.disableInputAddonIndex, rowIndex, cachedisableInputAddon, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.disableInputAddonIndex, rowIndex);
        }

        String realmGet$rawJson = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$rawJson();
        if (realmGet$rawJson != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, realmGet$rawJson, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, false);
        }
        // Returned so a parent's insertOrUpdate can link to this row.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: the same skip rules as the batch insert (already cached, or
     * managed at the same path), then every column of each new row written including explicit
     * nulls and cleared links.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(AddonWrapper.class);
        long tableNativePtr = table.getNativePtr();
        AddonWrapperColumnInfo columnInfo = (AddonWrapperColumnInfo) realm.getSchema().getColumnInfo(AddonWrapper.class);
        AddonWrapper object = null;
        while (objects.hasNext()) {
            object = (AddonWrapper) objects.next();
            // A repeat of an object in the iterator, or one a nested call already wrote, is
            // skipped.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // The managed object's existing row index is only recorded, so later links in this
                // batch point at it.
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = OsObject.createRow(table);
            // Cached before fields are written, as in the other writers.
            cache.put(object, rowIndex);

            String realmGet$uuid = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$uuid();
            if (realmGet$uuid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.uuidIndex, rowIndex, realmGet$uuid, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.uuidIndex, rowIndex, false);
            }

            String realmGet$addonType = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$addonType();
            if (realmGet$addonType != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, realmGet$addonType, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.addonTypeIndex, rowIndex, false);
            }

            InputOptionsAddon inputOptionsAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$inputOptionsAddon();
            if (inputOptionsAddonObj != null) {
                Long cacheinputOptionsAddon = cache.get(inputOptionsAddonObj);
                if (cacheinputOptionsAddon == null) {
                    cacheinputOptionsAddon = ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insertOrUpdate(realm, inputOptionsAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.inputOptionsAddonIndex, rowIndex, cacheinputOptionsAddon, false);
            } else {
                // A null link is cleared explicitly, unlike the batch insert, which skips null
                // links.
                Table.nativeNullifyLink(tableNativePtr, columnInfo.inputOptionsAddonIndex, rowIndex);
            }

            ProgressAddon progressAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$progressAddon();
            if (progressAddonObj != null) {
                Long cacheprogressAddon = cache.get(progressAddonObj);
                if (cacheprogressAddon == null) {
                    cacheprogressAddon = ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insertOrUpdate(realm, progressAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.progressAddonIndex, rowIndex, cacheprogressAddon, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.progressAddonIndex, rowIndex);
            }

            HighlightLastMessageAddon highlightLastMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$highlightLastMessageAddon();
            if (highlightLastMessageAddonObj != null) {
                Long cachehighlightLastMessageAddon = cache.get(highlightLastMessageAddonObj);
                if (cachehighlightLastMessageAddon == null) {
                    cachehighlightLastMessageAddon = ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, highlightLastMessageAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.highlightLastMessageAddonIndex, rowIndex, cachehighlightLastMessageAddon, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.highlightLastMessageAddonIndex, rowIndex);
            }

            AwaitIncomingMessageAddon awaitIncomingMessageAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$awaitIncomingMessageAddon();
            if (awaitIncomingMessageAddonObj != null) {
                Long cacheawaitIncomingMessageAddon = cache.get(awaitIncomingMessageAddonObj);
                if (cacheawaitIncomingMessageAddon == null) {
                    cacheawaitIncomingMessageAddon = ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, awaitIncomingMessageAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.awaitIncomingMessageAddonIndex, rowIndex, cacheawaitIncomingMessageAddon, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.awaitIncomingMessageAddonIndex, rowIndex);
            }

            TextOverrideAddon textOverrideAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$textOverrideAddon();
            if (textOverrideAddonObj != null) {
                Long cachetextOverrideAddon = cache.get(textOverrideAddonObj);
                if (cachetextOverrideAddon == null) {
                    cachetextOverrideAddon = ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insertOrUpdate(realm, textOverrideAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.textOverrideAddonIndex, rowIndex, cachetextOverrideAddon, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.textOverrideAddonIndex, rowIndex);
            }

            DisableInputAddon disableInputAddonObj = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$disableInputAddon();
            if (disableInputAddonObj != null) {
                Long cachedisableInputAddon = cache.get(disableInputAddonObj);
                if (cachedisableInputAddon == null) {
                    cachedisableInputAddon = ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insertOrUpdate(realm, disableInputAddonObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.disableInputAddonIndex, rowIndex, cachedisableInputAddon, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.disableInputAddonIndex, rowIndex);
            }

            String realmGet$rawJson = ((ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) object).realmGet$rawJson();
            if (realmGet$rawJson != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, realmGet$rawJson, false);
            } else {
                // rawJson null is written as an explicit null, the last column of each row.
                Table.nativeSetNull(tableNativePtr, columnInfo.rawJsonIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds a detached copy of realmObject down to maxDepth link levels. The wrapper sits at
     * currentDepth and each addon at currentDepth + 1: with currentDepth 0 and maxDepth 0 the
     * strings are copied but every link comes back null, and with maxDepth 1 the six addons are
     * copied too. The cache maps each managed object to its copy and the shallowest depth it was
     * copied at.
     */
    public static AddonWrapper createDetachedCopy(AddonWrapper realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth, or for an empty link, null is returned, and the caller stores it as that
        // field's value.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        AddonWrapper unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new AddonWrapper();
            // Cached before the fields are filled, so a link that leads back to this object
            // returns this same instance instead of recursing without end.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at the same or a shallower depth, so that copy reaches at least
                // as deep. Example: first met at depth 0 and met again at depth 2, it is reused as
                // is.
                return (AddonWrapper)cachedObject.object;
            }
            // Met before only at a deeper level, so the same instance is refilled from here with
            // the smaller depth, and every other reference to it gains the deeper links. Example:
            // first met at depth 2 with maxDepth 2 its links stopped at depth 3; met again at
            // depth 1 its addons are copied at depth 2.
            unmanagedObject = (AddonWrapper)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // Fields are written through the accessor interface onto the copy, which is a plain
        // AddonWrapper created above.
        final ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface unmanagedCopy = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) unmanagedObject;
        final ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface realmSource = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxyInterface) realmObject;

        // Deep copy of uuid
        unmanagedCopy.realmSet$uuid(realmSource.realmGet$uuid());

        // Deep copy of addonType
        unmanagedCopy.realmSet$addonType(realmSource.realmGet$addonType());

        // Deep copy of inputOptionsAddon
        unmanagedCopy.realmSet$inputOptionsAddon(ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createDetachedCopy(realmSource.realmGet$inputOptionsAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of progressAddon
        unmanagedCopy.realmSet$progressAddon(ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createDetachedCopy(realmSource.realmGet$progressAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of highlightLastMessageAddon
        unmanagedCopy.realmSet$highlightLastMessageAddon(ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createDetachedCopy(realmSource.realmGet$highlightLastMessageAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of awaitIncomingMessageAddon
        unmanagedCopy.realmSet$awaitIncomingMessageAddon(ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createDetachedCopy(realmSource.realmGet$awaitIncomingMessageAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of textOverrideAddon
        unmanagedCopy.realmSet$textOverrideAddon(ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createDetachedCopy(realmSource.realmGet$textOverrideAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of disableInputAddon
        unmanagedCopy.realmSet$disableInputAddon(ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createDetachedCopy(realmSource.realmGet$disableInputAddon(), currentDepth + 1, maxDepth, cache));

        // Deep copy of rawJson
        unmanagedCopy.realmSet$rawJson(realmSource.realmGet$rawJson());

        // The returned object is also the one stored in the cache, so every reference to
        // realmObject within one call maps to this instance.
        return unmanagedObject;
    }

    /**
     * An object that is no longer valid prints a fixed marker; otherwise each field is printed as
     * {name:value}, with links shown only as their type name or null. Example: addonType x with
     * only progressAddon set gives AddonWrapper =
     * proxy[{uuid:null},{addonType:x},{inputOptionsAddon:null},{progressAddon:ProgressAddon},...
     * ,{rawJson:null}].
     */
    @Override
    public String toString() {
        // Checked first, because the getters below would throw on an object that is no longer
        // valid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AddonWrapper = proxy[");
        stringBuilder.append("{uuid:");
        stringBuilder.append(realmGet$uuid() != null ? realmGet$uuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{addonType:");
        stringBuilder.append(realmGet$addonType() != null ? realmGet$addonType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{inputOptionsAddon:");
        // Only whether the link is set is shown; the addon's own fields are never printed, which
        // keeps the output short and free of recursion.
        stringBuilder.append(realmGet$inputOptionsAddon() != null ? "InputOptionsAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{progressAddon:");
        stringBuilder.append(realmGet$progressAddon() != null ? "ProgressAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{highlightLastMessageAddon:");
        stringBuilder.append(realmGet$highlightLastMessageAddon() != null ? "HighlightLastMessageAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{awaitIncomingMessageAddon:");
        stringBuilder.append(realmGet$awaitIncomingMessageAddon() != null ? "AwaitIncomingMessageAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{textOverrideAddon:");
        stringBuilder.append(realmGet$textOverrideAddon() != null ? "TextOverrideAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{disableInputAddon:");
        stringBuilder.append(realmGet$disableInputAddon() != null ? "DisableInputAddon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawJson:");
        stringBuilder.append(realmGet$rawJson() != null ? realmGet$rawJson() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Returns the bound state, which is null until realm$injectObjectContext has run.
        return proxyState;
    }

    /**
     * Hashes the Realm path, table name and row index, the same three values equals compares, so
     * equal proxies hash alike. rowIndex is folded to 32 bits by xoring its high half into its low
     * half: for rowIndex 2^32 + 3 the shift gives 1, the xor gives 2^32 + 2, and the int cast
     * keeps 2.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Starts at 17 and multiplies by 31 before adding each part, so the order of path, table
        // and row affects the result.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they are the same class and point at the same row index of the
     * same-named table in a Realm at the same path; field values are never compared, so two rows
     * with identical contents are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class test means a proxy is never equal to a plain AddonWrapper, even one holding
        // the same values.
        if (o == null || getClass() != o.getClass()) return false;

        ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy aAddonWrapper = (ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aAddonWrapper.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, one null and one non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aAddonWrapper.proxyState.getRow$realm().getTable().getName();
        // Compared the same null-safe way as the path.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Reached only when path and table name agree, so the row index alone decides the result.
        return proxyState.getRow$realm().getIndex() == aAddonWrapper.proxyState.getRow$realm().getIndex();
    }

}
