/*
 * Produces the device position for a client's vehicle. getLocation starts network and GPS updates,
 * then picks a position from cached last-known fixes. getCoordinates formats that position as
 * degrees-minutes-seconds and as decimal degrees in a string map. Outside preview, the map also
 * gets the vehicle id and an "lm" code, or an error entry when no usable position exists.
 */
package br.com.zenlalin.sigmavtr.controle;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControleCoordenadas {

    /**
     * Sent as the "lm" value in every non-preview map.
     */
    public static final int MTE_CELLID = 8;

    private final LocationManager locationManager;
    private final Cliente cliente;
    private final List<String> providers = Arrays.asList(LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER);

    /**
     * Does nothing with its fixes. Registering it keeps the network provider active until the GPS
     * listener's first fix removes it.
     */
    private final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final LocationListener gpsLocationListener = new LocationListener() {
        // The first fix delivered here stops the updates going to both listeners.
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(networkLocationListener);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public ControleCoordenadas(Context context, Cliente cliente) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.cliente = cliente;
    }

    /**
     * Each call registers both listeners again. The returned Location comes from last-known fixes,
     * not from the updates just requested. Any exception, such as a SecurityException when
     * location permission is missing, is logged and yields null.
     */
    public Location getLocation() {
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    5000L,
                    0,
                    networkLocationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    3000L,
                    0,
                    gpsLocationListener);

            Criteria criteria = new Criteria();
            criteria.setCostAllowed(true);
            // With enabledOnly set to false, the chosen provider may be disabled; its last fix,
            // possibly null, is only the starting candidate.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            Location loc = locationManager.getLastKnownLocation(bestProvider);

            // Each of the three providers' last fixes replaces the candidate whenever
            // Utils.isBetterLocation(l, loc) returns true.
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (Utils.isBetterLocation(l, loc)) {
                    loc = l;
                }
            }
            return loc;
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
            return null;
        }
    }

    /**
     * In preview the map holds only lat, lon, latDegrees and lonDegrees. Otherwise it also holds
     * id and lm, or id, err and lm when there is no usable fix. If an exception is thrown,
     * whatever was already put is returned.
     */
    public Map<String, String> getCoordinates(boolean preview) {
        Map<String, String> map = new HashMap<>();
        try {
            Location loc = getLocation();
            if (loc != null) {
                // Location.convert formats with the default locale, so the decimal separator in
                // these strings may be a comma.
                String lat = Location.convert(loc.getLatitude(), Location.FORMAT_SECONDS);
                String lon = Location.convert(loc.getLongitude(), Location.FORMAT_SECONDS);
                String latD = Location.convert(loc.getLatitude(), Location.FORMAT_DEGREES);
                String longD = Location.convert(loc.getLongitude(), Location.FORMAT_DEGREES);

                // Both decimal-degree strings switch to dots when either holds a comma, so
                // "-27,5966" is sent as "-27.5966".
                if (latD.contains(",") || longD.contains(",")) {
                    latD = latD.replace(",", ".");
                    longD = longD.replace(",", ".");
                }

                // Drops fractional seconds, e.g. "-27:35:48,123" becomes "-27:35:48"; each value is
                // cut at its own separator, as whole seconds have none.
                lat = lat.split("[,.]")[0];
                lon = lon.split("[,.]")[0];

                if (preview) {
                    map.put("lat", lat);
                    map.put("lon", lon);
                    map.put("latDegrees", latD);
                    map.put("lonDegrees", longD);
                } else {
                    // A latitude or longitude of exactly 0.0 is treated as no fix and reported as
                    // an error, even though the position object exists.
                    if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
                        map.put("id", cliente.getCdViatura());
                        map.put("lat", lat);
                        map.put("lon", lon);
                        map.put("lm", String.valueOf(MTE_CELLID));
                        map.put("latDegrees", latD);
                        map.put("lonDegrees", longD);
                    } else {
                        map.put("id", cliente.getCdViatura());
                        map.put("err", "Erro ao obter coordenadas");
                        map.put("lm", String.valueOf(MTE_CELLID));
                    }
                }
            } else {
                // No provider gave a fix, so only the vehicle id, the error text and the lm code
                // are sent.
                Log.d("LOG", "Provider not available");
                map.put("id", cliente.getCdViatura());
                map.put("err", "Erro ao obter coordenadas");
                map.put("lm", String.valueOf(MTE_CELLID));
            }
        } catch (Exception e) {
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
        return map;
    }

}
