// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the crash service can't be had here): a plain one that
// starts nothing and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
