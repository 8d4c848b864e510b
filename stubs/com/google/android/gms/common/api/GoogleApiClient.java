// Stand-in for Google Play services' GoogleApiClient (play-services-base). The real client
// connects to the Google Play services app, which these machines lack; this one stands in for
// that app too, so it is connected to every API it was built with as soon as it is built, and
// its OnConnectionFailedListener is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public boolean hasConnectedApi(@NonNull Api api) {
        return apis.contains(api);
    }

    public static final class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(@NonNull Context context) {
        }

        /** The real client connects and disconnects with the activity; this one is always connected. */
        public Builder enableAutoManage(@NonNull FragmentActivity activity,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        public Builder addApi(@NonNull Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
