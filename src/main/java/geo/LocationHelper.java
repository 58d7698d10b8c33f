/*
 * Finds the user's country from device location and passes the answer to every registered caller.
 * getCountryFromLocation registers the caller weakly, wraps an aggregating result callback and
 * calls requestLocation, which either uses a cached fix or starts a polling thread. The first fix
 * to reach CountryLocationListener is reverse-geocoded on a worker thread and matched against
 * serverMap.xml entries. The outcome flows back through the aggregating callback to
 * notifyCountrySuccess or notifyCountryFailure, which call every live LocationCallback and then
 * empty the list. The static currentListener and listenerList are shared by all of these paths,
 * and the main-thread handler registers and removes location updates.
 */
package geo;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import logging.Logger;
import com.nordaren.utils.xml.XmlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    /**
     * Listener of the request in progress: requestLocation sets it and onLocationChanged clears
     * it. The polling and cached-fix threads read it once when they start and give up if it is
     * already null.
     */
    static CountryLocationListener currentListener;

    /**
     * Bound to the main looper so the polling thread can register location updates, which need a
     * looper on the thread that registers them.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Called by the aggregating callback both for a location-type success and for a final country
     * success.
     */
    static void notifyCountryFound(String country) {
        notifyCountrySuccess(country);
    }



    /**
     * 启动线程轮询获取位置信息
     */
    private static void startLocationThread(final LocationManager locationManager, final String provider) {
        new LocationPollThread(locationManager, provider).start();
    }

    /**
     * Waits up to about 20 seconds for a fix: it registers live updates and meanwhile checks the
     * provider's last known location once a second.
     */
    static class LocationPollThread extends Thread {

        final LocationManager locationManager;
        final String provider;

        LocationPollThread(LocationManager locationManager, String provider) {
            super();
            this.locationManager = locationManager;
            this.provider = provider;
        }

        @Override
        public void run() {
            final CountryLocationListener listener;
            // Read once, so the thread keeps working with this request even after
            // onLocationChanged clears the static field.
            listener = currentListener;
            if (listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Zero minimum time and a 100 metre minimum distance; a delivered update
                        // calls onLocationChanged, which sets finished and ends the loop below.
                        locationManager.requestLocationUpdates(provider, 0, 100.0F, listener);
                    }catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            });
            Location location=null;
            int countTime = 20;
            // Example: with no fix at all, countTime goes from 20 to 0 over twenty one-second
            // sleeps; a fix or the finished flag exits sooner.
            while ((countTime > 0) && !listener.finished) {
                try{
                    location = locationManager.getLastKnownLocation(provider);
                }catch (SecurityException e) {
                    e.printStackTrace();
                    location = null;
                }
                if (location != null) {
                    break;
                }
                countTime--;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A polled fix goes through the same onLocationChanged path, whose finished guard
            // drops it if a live update already won. If the loop ended because finished was set,
            // nothing is reported here because the listener already handled the result.
            if (location != null) {
                listener.onLocationChanged(location);
            } else {
                if (countTime <= 0) {
                    listener.callback.onError(TYPE_COUNTRY, LOCATION_FAILED);
                }
            }
            // Updates are unregistered on the main thread, the same thread on which they were
            // registered.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(listener);
                }
            });
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Reverse-geocodes the point and takes the first address's country code. It returns the first
     * serverMap.xml entry whose code, upper-cased and trimmed, contains that country code, and it
     * returns the stored code unchanged. Example: geocoder "US" and an entry " us" give
     * "US".contains("US"), so " us" is returned. Any exception or no match gives null.
     */
    private static String lookupCountryCode(Context context, double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(context);
        try {
            List<Address> lstAddress = geoCoder.getFromLocation(latitude, longitude, 2);
            if (lstAddress != null && !lstAddress.isEmpty()) {
                String country = lstAddress.get(0).getCountryCode();
                ArrayList<CountryCode> mServerList = null;
                try {
                    // A parse failure leaves the list null, so the lookup falls through to null.
                    mServerList = XmlParser.parse(context, "serverMap.xml", CountryCode.class, null);
                } catch (Exception e) {

                        e.printStackTrace();

                }
                if (mServerList != null) {

                    for (CountryCode server : mServerList) {
                        if (server.getCode().toUpperCase().trim().contains(country)) {
                            return server.getCode();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Error codes passed to CountryResultCallback.onError.
     */
    public static final int GET_COUNTRY_FAILED = 10001;
    public static final int LOCATION_FAILED = 1004;
    public static final int LOCATION_PERMISSION_DENIED = 1003;

    /**
     * Result types that tell the aggregating callback whether data is a located country name or a
     * looked-up country code.
     */
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_COUNTRY = 2;

    /**
     * Receives fixes both from the location framework and from the polling or cached-fix threads;
     * finished ensures only the first fix is geocoded.
     */
    static class CountryLocationListener implements LocationListener {
        private Context context;
        boolean finished;
        CountryResultCallback callback;

        CountryLocationListener(Context context, CountryResultCallback callback) {
            this.context = context;
            this.callback = callback;
            finished = false;
        }

        /**
         * Synchronized together with the finished flag, so two concurrent fixes cannot both start
         * a lookup. Geocoding blocks, so it runs on its own thread; an empty or null code becomes
         * GET_COUNTRY_FAILED.
         */
        @Override
        public synchronized void onLocationChanged(Location location) {
            // Cleared first, so threads started later for this request stop instead of delivering
            // another fix.
            currentListener = null;
            if (finished) {
                return;
            }
            finished = true;
            final Location loc = location;
            new Thread() {
                public void run() {
                    String countryCode = lookupCountryCode(context, loc.getLatitude(), loc.getLongitude());
                    if (!TextUtils.isEmpty(countryCode)) {
                        callback.onSuccess(LocationHelper.TYPE_COUNTRY, countryCode);
                    } else {
                        callback.onError(LocationHelper.TYPE_COUNTRY, GET_COUNTRY_FAILED);
                    }
                }
            }.start();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Internal result channel. type is TYPE_LOCATION or TYPE_COUNTRY, and onError carries one of
     * the error codes above.
     */
    public interface CountryResultCallback {
        void onSuccess(int type, String data);

        void onError(int type, int errorCode);
    }

    /**
     * Synchronized on the class, so it never overlaps registration or notification. It needs the
     * network or GPS provider enabled. If neither is enabled, or on a SecurityException, it
     * reports LOCATION_PERMISSION_DENIED directly to the callback.
     */
    private static synchronized void requestLocation(Context context, CountryResultCallback callback) {
        try {
            currentListener = new CountryLocationListener(context, callback);
            String provider;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(false);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                // Network is preferred; GPS is used only when it is the only enabled provider.
                provider = LocationManager.NETWORK_PROVIDER;
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
                // A cached fix is passed to the current listener on a new thread; with none, the
                // polling thread waits for one.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    final Location location2 = location;
                    new Thread() {
                        public void run() {
                            final CountryLocationListener listener = currentListener;
                            if (listener != null) {
                                listener.onLocationChanged(location2);
                            }
                        }
                    }.start();
                } else {
                    startLocationThread(locationManager, provider);
                }
            } else {
                callback.onError(LocationHelper.TYPE_COUNTRY, LOCATION_PERMISSION_DENIED);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.onError(LocationHelper.TYPE_COUNTRY, LOCATION_PERMISSION_DENIED);
        }

    }

    /**
     * Callers waiting for the next result. They are held weakly so a registered caller can still
     * be garbage-collected, and cleared entries are skipped when notifying.
     */
    private static ArrayList<WeakReference<LocationCallback>> listenerList = new ArrayList();
    /**
     * Adds the caller once, compared by identity, then starts a new location request. Every caller
     * added before a result arrives receives that one result, because notification empties the
     * list.
     */
    public static synchronized void getCountryFromLocation(Context context, LocationCallback callback) {
        logging.Logger.logDebug("AAAAAAAAAA", "===getCountryFromLocation===1");
        boolean exist = false;
        for (WeakReference<LocationCallback> weakCallback : listenerList) {
            if (weakCallback.get()!=null) {
                if(weakCallback.get()==callback){
                    exist = true;
                    break;
                }
            }
        }
        logging.Logger.logDebug("AAAAAAAAAA", "===getCountryFromLocation===2");
        if (!exist) {
            logging.Logger.logWarn("Location", "mListenerList.add " + callback);
            listenerList.add(new WeakReference(callback));
        }
        logging.Logger.logDebug("AAAAAAAAAA", "===getCountryFromLocation===3");
        // Combines location-type and country-type outcomes. Only a finished country outcome
        // triggers checkFinish, and the done flags drop repeated successes.
        CountryResultCallback resultCallback = new CountryResultCallback() {
            boolean locationDone = false;
            boolean locationSuccess = false;
            int locationError = 0;
            String countryName = "";
            boolean countryDone = false;
            boolean countrySuccess = false;
            int countryError = 0;
            String countryCode = "";

            public synchronized void onSuccess(int type, String data) {
                if (type == TYPE_LOCATION) {
                    if (locationDone) return;
                    locationDone = true;
                    locationSuccess = true;
                    countryName = data;
                    Logger.info("GdLocatedCountry:" + countryName);
                    // A located name is published at once, so checkFinish does not publish a later
                    // country result again.
                    notifyCountryFound(data);
                } else if (type == TYPE_COUNTRY) {
                    if (countryDone) return;
                    countryDone = true;
                    countrySuccess = true;
                    countryCode = data;
                }
                if (countryDone) {
                    Logger.info("onOver() " + (locationSuccess || countrySuccess ? "onSuc" : "onError"));
                    checkFinish();
                }
            }

            public synchronized void onError(int type, int errorCode) {
                if (type == TYPE_LOCATION) {
                    locationDone = true;
                    locationSuccess = false;
                    locationError = errorCode;
                } else if (type == TYPE_COUNTRY) {
                    countryDone = true;
                    countrySuccess = false;
                    countryError = errorCode;
                }
                if (countryDone) {
                    checkFinish();
                }
            }

            // Example: onSuccess(TYPE_COUNTRY, "US") with no earlier location success leads to
            // notifyCountryFound("US"), which calls onCountry("US") on each live caller; a country
            // failure goes to notifyCountryFailure instead.
            public void checkFinish() {
                if (countryDone) {
                    if (!locationSuccess) {
                        if (countrySuccess) {
                            notifyCountryFound(countryCode);
                        } else {
                            notifyCountryFailure(locationError);
                        }
                    }
                }
            }
        };
        logging.Logger.logDebug("AAAAAAAAAA", "===getCountryFromLocation===4");
        requestLocation(context, resultCallback);
        logging.Logger.logDebug("AAAAAAAAAA", "===getCountryFromLocation===5");


    }


    /**
     * Calls onCountry on each live caller, then empties the list so the next request starts with
     * no waiters.
     */
    private static synchronized void notifyCountrySuccess(String country) {
        for (WeakReference<LocationCallback> weakCallback : listenerList) {
            if (weakCallback.get() != null) {
                weakCallback.get().onCountry(country);
            }
        }
        listenerList.clear();
    }

    /**
     * Failure counterpart: passes the error code to onLocation on each live caller, then empties
     * the list.
     */
    private static synchronized void notifyCountryFailure(int errorCode) {
        for (WeakReference<LocationCallback> weakCallback : listenerList) {
            if (weakCallback.get() != null) {
                weakCallback.get().onLocation(errorCode);
            }
        }
        listenerList.clear();
    }

    /**
     * Implemented by callers of getCountryFromLocation; each notification calls one of these on
     * every live registered caller.
     */
    public interface LocationCallback {
        void onLocation(int errorCode);
        void onCountry(String country);
    }
}
