// Stand-in for Fabric's io.fabric.sdk.android.Kit (the crash service can't be had here): a plain marker type.
package io.fabric.sdk.android;

public abstract class Kit {
}
