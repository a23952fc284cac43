/*
 * Declares the accessor contract for a post record stored with Realm: each field is exposed as a
 * realmGet$ and realmSet$ pair, and code holding an implementing object reads and writes the
 * record only through these pairs. Counters and flags use Java primitives, text and times use
 * String and Date, and related records are reached through RealmList collections or a single
 * linked object.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.local.RealmString;

import java.util.Date;

/**
 * Every pair follows one pattern: the getter's return type matches the setter's parameter type, so
 * a value read from one implementer can be passed straight to another's setter when copying a post
 * field by field.
 */
public interface ch_beekeeper_sdk_core_model_PostRealmProxyInterface {
    public boolean realmGet$isVoted();
    public void realmSet$isVoted(boolean value);
    public int realmGet$voteCount();
    public void realmSet$voteCount(int value);
    /**
     * Poll options, like the files, media, links, mention details and labels further down, are
     * held as a RealmList, so one post refers to many related objects through a single field.
     */
    public RealmList<PollOption> realmGet$options();
    public void realmSet$options(RealmList<PollOption> value);
    /**
     * The Date type here and in created and edited admits null, whereas the int and boolean fields
     * always hold a value.
     */
    public Date realmGet$scheduledAt();
    public void realmSet$scheduledAt(Date value);
    public boolean realmGet$isPostedByUser();
    public void realmSet$isPostedByUser(boolean value);
    public boolean realmGet$isLocked();
    public void realmSet$isLocked(boolean value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public int realmGet$digest();
    public void realmSet$digest(int value);
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    /**
     * The numeric id sits beside the String stateId, so a post carries two distinct identifiers
     * and a lookup must use the one it expects.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public int realmGet$streamId();
    public void realmSet$streamId(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public boolean realmGet$isSticky();
    public void realmSet$isSticky(boolean value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public int realmGet$commentCount();
    public void realmSet$commentCount(int value);
    public int realmGet$likeCount();
    public void realmSet$likeCount(int value);
    public boolean realmGet$isLikedByUser();
    public void realmSet$isLikedByUser(boolean value);
    public RealmList<FileAttachment> realmGet$files();
    public void realmSet$files(RealmList<FileAttachment> value);
    public RealmList<Medium> realmGet$media();
    public void realmSet$media(RealmList<Medium> value);
    public boolean realmGet$isSubscribedByUser();
    public void realmSet$isSubscribedByUser(boolean value);
    public boolean realmGet$isReportedByUser();
    public void realmSet$isReportedByUser(boolean value);
    /**
     * timestamp is a long, wider than the int counters such as voteCount, commentCount and
     * likeCount.
     */
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public RealmList<Link> realmGet$links();
    public void realmSet$links(RealmList<Link> value);
    public boolean realmGet$isReportable();
    public void realmSet$isReportable(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$displayNameExtension();
    public void realmSet$displayNameExtension(String value);
    public RealmList<MentionDetail> realmGet$mentionDetails();
    public void realmSet$mentionDetails(RealmList<MentionDetail> value);
    public String realmGet$lowerCaseLabels();
    public void realmSet$lowerCaseLabels(String value);
    public Date realmGet$edited();
    public void realmSet$edited(Date value);
    /**
     * languageInformation is a single linked object rather than a list, so its setter replaces the
     * one reference the post holds.
     */
    public LanguageInformation realmGet$languageInformation();
    public void realmSet$languageInformation(LanguageInformation value);
    /**
     * Labels are held as a list of RealmString wrapper objects, whereas lowerCaseLabels above is
     * typed as one plain String.
     */
    public RealmList<RealmString> realmGet$labels();
    public void realmSet$labels(RealmList<RealmString> value);
}
