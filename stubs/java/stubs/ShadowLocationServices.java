/*
 * Stand-in for Google Play services' location host, which Robolectric lacks: the two calls that the
 * app makes, answered from Android's LocationManager (shadowed by Robolectric).
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    /** getCurrentLocation: the last known location of an enabled provider, or null. */
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return only(FusedLocationProviderClient.class, "getCurrentLocation", () -> {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return Tasks.forResult(location);
            }
            return Tasks.forResult(null);
        });
    }

    /** checkLocationSettings: succeeds while GPS is on, else asks for it to be turned on. */
    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return only(SettingsClient.class, "checkLocationSettings", () -> {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return Tasks.forResult(null);
            PendingIntent turnOn = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", turnOn)));
        });
    }

    private interface Answer {
        Object get();
    }

    /** An implementation of the client interface whose one method answers; the rest are not served. */
    private static <T> T only(Class<T> type, String method, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) return answer.get();
            throw new UnsupportedOperationException(m.getName() + " is not served by the location stand-in");
        }));
    }
}
