/*
 * Tracks the device location through a LocationManagerProxy and forwards provider events to one
 * registered LocationListener. a(LocationListener) stops any running updates, stores the listener
 * and calls j(). j() picks "gps" when it is enabled and otherwise the best enabled provider,
 * registers this object on it and adds the inner listener on "BaiduNetwork". i() removes both
 * registrations and resets the fix timestamp l. h() installs a GPS status listener that maintains
 * the shared flag k, which the inner listener reads together with l to decide whether network
 * fixes go through. a(ArrayList, Proxy) corrects raw gps and network coordinates, and a(Object)
 * caches each result and hands it to the listener.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Location source that feeds fixes from the best enabled provider, plus a "BaiduNetwork"
 * fallback, to one listener f; every callback is ignored while f is null.
 */
final class h extends L implements LocationListener {
    private Criteria g;
    /**
     * Latest GpsStatus, refreshed on every status event whether or not updates are running.
     */
    private GpsStatus n;
    private GpsStatus.Listener m;
    /**
     * True after the last satellite-status event counted three or more satellites with SNR above
     * 10; while true, the fallback listener drops every network fix.
     */
    private boolean k;
    /**
     * Last location passed to a(Object) and returned by g(); null until the first one arrives.
     */
    private Location i;
    /**
     * Wall-clock time of the last fix from the main provider; 0 means none since the last stop,
     * which lets network fixes through.
     */
    private long l = 0;
    private LocationListener f = null;
    private LocationManagerProxy h_3 = null;
    /**
     * Fallback listener on "BaiduNetwork"; stays non-null while registered, so j() does not add a
     * second one.
     */
    private a o = null;
    /**
     * Set only by j(): true after the registration calls succeed; status events are ignored while
     * it is false.
     */
    boolean j = false;

    @Override
    protected final int c() {
        return 1;
    }

    public h(d locationEngine, Context context, String str) {
        super(locationEngine, context);
        this.i = null;
        this.k = false;
        this.g = new Criteria();
        // This criteria is used only when "gps" is disabled.
        this.g.setAccuracy(Criteria.ACCURACY_FINE);
        this.g.setAltitudeRequired(false);
        this.g.setBearingRequired(false);
        this.g.setPowerRequirement(Criteria.POWER_MEDIUM);
        this.h_3 = new LocationManagerProxy(context, str);
    }

    /**
     * Each call creates a new status listener and registers it; b_() unregisters only the one held
     * in m.
     */
    public final void h() {
        this.m = new GpsStatus.Listener() {
            @Override
            public final void onGpsStatusChanged(int i) {
                // n is refreshed before the j check, so it stays current even while updates are
                // stopped.
                h.this.n = h.this.h_3.getGpsStatus(null);
                if (!h.this.j) {
                    return;
                }
                switch (i) {
                    // All other events leave k unchanged.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // Count satellites with a usable signal; three or more means a good fix
                        Iterable<GpsSatellite> satellites = h.this.n.getSatellites();
                        Iterator<GpsSatellite> it = satellites.iterator();
                        int count = 0;
                        // Example: SNRs 12, 8, 15 and 30 give count 3, so k becomes true; with
                        // only 12 and 15 the count is 2 and k becomes false. An SNR of exactly 10
                        // is not counted.
                        while (true) {
                            int current = count;
                            if (it.hasNext()) {
                                count = it.next().getSnr() > 10.0f ? current + 1 : current;
                            } else if (current < 3) {
                                h.this.k = false;
                                return;
                            } else {
                                h.this.k = true;
                                return;
                            }
                        }
                    default:
                        return;
                }
            }
        };
        this.h_3.addGpsStatusListener(this.m);
    }

    @Override
    public final void e() {
        j();
    }

    @Override
    public final void d() {
        i();
    }

    @Override
    public final void b_() {
        // Stops updates, unregisters the status listener and then runs the base cleanup; if
        // removal throws, the error is swallowed and m keeps its value.
        i();
        if (this.m != null) {
            try {
                this.h_3.removeGpsStatusListener(this.m);
                this.m = null;
            } catch (Exception e) {
            }
        }
        super.b_();
    }

    public final Location g() {
        return this.i;
    }

    /**
     * Does nothing when no listener is set. Resetting l to 0 stops an old timestamp from holding
     * back network fixes after a restart. If removing o throws, o stays set and j() will not
     * register another.
     */
    private void i() {
        if (this.f != null) {
            try {
                this.h_3.stopGpsReport();
                this.h_3.removeUpdates(this);
                if (this.o != null) {
                    try {
                        this.h_3.removeUpdates(this.o);
                        this.o = null;
                    } catch (Exception e) {
                    }
                }
                this.l = 0L;
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns true and sets j only when every registration call succeeds; any exception, or having
     * no listener, gives false. Both requests use a 10-second minimum interval and a 5-metre
     * minimum distance.
     */
    private boolean j() {
        String bestProvider;
        boolean z;
        if (this.f != null) {
            try {
                this.h_3.startGpsReport();
                if (this.h_3.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    bestProvider = LocationManager.GPS_PROVIDER;
                } else {
                    bestProvider = this.h_3.getBestProvider(this.g, true);
                    if (bestProvider == null) {
                        // Second try without criteria, taking any enabled provider.
                        bestProvider = this.h_3.getBestProvider(null, true);
                    }
                }
                // The fallback listener is registered at most once and never when BaiduNetwork is
                // already the main provider, which avoids duplicate fixes.
                if (!"BaiduNetwork".equals(bestProvider) && this.f != null && this.o == null) {
                    this.o = new a();
                    this.h_3.requestLocationUpdates("BaiduNetwork", 10000L, 5.0f, this.o);
                }
                this.h_3.requestLocationUpdates(bestProvider, 10000L, 5.0f, this);
                z = true;
            } catch (Exception e) {
                z = false;
            }
            this.j = z;
            return z;
        }
        this.j = false;
        return false;
    }

    /**
     * Main-provider and fallback fixes both arrive here; each one is wrapped in a one-element list
     * and passed to c.a. Nothing is passed when there is no listener or the location is null.
     */
    public final void a(Location location) {
        if (this.f == null || location == null) {
            return;
        }
        ArrayList<Location> arrayList = new ArrayList<>();
        arrayList.add(location);
        c.a(arrayList);
    }

    @Override
    public final void onLocationChanged(Location location) {
        // l is updated before the listener check in a(Location), so it changes even while no
        // listener is set.
        this.l = System.currentTimeMillis();
        a(location);
    }

    @Override
    public final void onProviderDisabled(String str) {
        if (this.f != null) {
            this.f.onProviderDisabled(str);
        }
    }

    @Override
    public final void onProviderEnabled(String str) {
        if (this.f != null) {
            this.f.onProviderEnabled(str);
        }
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
        if (this.f != null) {
            this.f.onStatusChanged(str, i, bundle);
        }
    }

    /**
     * Stopping first removes the registrations made for the previous listener before j() registers
     * again for the new one; the result is j()'s.
     */
    public final boolean a(LocationListener locationListener) {
        i();
        this.f = locationListener;
        return j();
    }

    /**
     * After this, fixes and provider events are dropped until a new listener is set.
     */
    public final void f() {
        i();
        this.f = null;
    }

    @Override
    protected final Object a(ArrayList arrayList, Proxy proxy) {
        // Only the first element is used, so the list must be non-empty. The location is changed
        // in place and returned; if the correction gives null, the raw coordinates stay.
        Location location = (Location) arrayList.get(0);
        String provider = location.getProvider();
        if (provider != null) {
            // Only raw "gps" and "network" fixes are corrected. Relabelled BaiduNetwork fixes and
            // other providers pass through unchanged.
            if (provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
                // Longitude goes first and latitude second, the same order used when reading back
                // a and b.
                GeoPoint.a geoPointCoords = new GeoPoint.a(location.getLongitude(), location.getLatitude());
                GeoPoint.a correctedCoords = (GeoPoint.a) new ab(geoPointCoords, proxy, d.e_3.c(), d.e_3.b()).i();
                if (correctedCoords != null) {
                    location.setLongitude(correctedCoords.a);
                    location.setLatitude(correctedCoords.b);
                }
            }
            return location;
        }
        return location;
    }

    @Override
    protected final Object a(ArrayList arrayList) {
        // Always returns null.
        return null;
    }

    @Override
    protected final void a(Object obj) {
        Location location = (Location) obj;
        // A null result is ignored, so i keeps the previous fix.
        if (location != null) {
            this.i = location;
            if (this.f != null) {
                this.f.onLocationChanged(this.i);
            }
        }
    }

    /**
     * Passes network fixes on only under the conditions checked below, relabelled as
     * "BaiduNetwork" before they go to a(Location). Provider enable, disable and status events are
     * ignored.
     */
    final class a implements LocationListener {
        private h a;

        public a() {
            this.a = h.this;
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Network fixes are only used without a good GPS fix or after five minutes without GPS updates
            if (this.a.k || (this.a.l != 0 && System.currentTimeMillis() - this.a.l <= 300000)) {
                return;
            }
            location.setProvider("BaiduNetwork");
            this.a.a(location);
        }

        @Override
        public final void onProviderDisabled(String str) {
        }

        @Override
        public final void onProviderEnabled(String str) {
        }

        @Override
        public final void onStatusChanged(String str, int i, Bundle bundle) {
        }
    }
}
