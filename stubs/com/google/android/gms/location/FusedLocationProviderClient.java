// Stand-in for Google Play services' FusedLocationProviderClient: the newest last-known fix from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Comparator;

public class FusedLocationProviderClient {
    private static final Comparator<Location> AGE = Comparator.comparingLong(Location::getElapsedRealtimeNanos).thenComparingLong(Location::getTime);
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Unlike Play services, which answers from its fused provider, this stub returns the newest
     * LocationManager last-known fix across all providers, or null when there is no
     * LocationManager.
     */
    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager manager = context.getSystemService(LocationManager.class);
        if (manager == null) return Tasks.forResult(null);
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || AGE.compare(l, newest) > 0)) newest = l;
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
