// Stand-in for Google Play services (play-services-base) com.google.android.gms.common.api.Api: the
// token naming an API that a GoogleApiClient.Builder adds; here it only carries the API's name.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }
}
