/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, which no registry here serves):
 * there is no ad server to send a request or its network extras to.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Unlike the real builder, drops the extras.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
