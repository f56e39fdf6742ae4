// Stand-in for com.google.android.support:wearable ComplicationProviderInfo (not served): the
// chosen complication provider's app and provider name, parcelled as the watch system writes it
// (one Bundle with "app_name" and "provider_name").
package android.support.wearable.complications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {

    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_PROVIDER_NAME = "provider_name";

    public final String appName;
    public final String providerName;

    public ComplicationProviderInfo(String appName, String providerName) {
        this.appName = appName;
        this.providerName = providerName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two names are parcelled here; the library's class also carries the app and
        // provider icons, which this stub leaves out.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_APP_NAME, appName);
        bundle.putString(KEY_PROVIDER_NAME, providerName);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
        @Override
        public ComplicationProviderInfo createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(ComplicationProviderInfo.class.getClassLoader());
            return new ComplicationProviderInfo(bundle.getString(KEY_APP_NAME), bundle.getString(KEY_PROVIDER_NAME));
        }

        @Override
        public ComplicationProviderInfo[] newArray(int size) {
            return new ComplicationProviderInfo[size];
        }
    };
}
