/*
 * Tracks the device position. beginUpdates registers a network listener and a GPS listener on the
 * shared LocationManager, on an Activity's UI thread. Both listeners overwrite the same latitude
 * and longitude fields, so the getters return whichever provider reported last, or 0.0 before any
 * fix. endUpdates removes both listeners and resets the coordinates, but only when the GPS
 * provider is reported disabled. isLocationEnabled checks the GPS provider and also stores the
 * LocationManager in the static field.
 */
package com.obronex.medusa.platform.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.platform.IGeoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoUtils implements IGeoUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(GeoUtils.class);

  /**
   * Static, so it is shared by all instances; isLocationEnabled reassigns it on every call.
   */
  private static LocationManager locationManager;
  /**
   * 0.0 means no fix yet; beginUpdates reads it to choose update intervals.
   */
  private double gps_latitude = 0.00;
  private double gps_longitude = 0.00;

  private LocationListener networkLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      gps_latitude = location.getLatitude();
      gps_longitude = location.getLongitude();
      LOGGER.debug("onLocationChanged:" + "gps_latitude" + gps_latitude + " :" + "gps_longitude" + gps_longitude);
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
  /**
   * Writes the same fields as the network listener, so the latest callback from either provider
   * wins.
   */
  private LocationListener gpsLocationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location loc) {
      gps_latitude = loc.getLatitude();
      gps_longitude = loc.getLongitude();
      LOGGER.debug("onLocationChanged:" + "gps_latitude" + gps_latitude + " :" + "gps_longitude" + gps_longitude);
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

  @Override
  public double getLatitude() {
    return gps_latitude;
  }

  @Override
  public double getLongitude() {
    return gps_longitude;
  }

  @Override
  public void beginUpdates() {
    try {
      LOGGER.debug("beginUpdates");

      Context context = MedusaConfig.resolve(IContextWrapper.class).getContext();
      // With the GPS provider disabled, no listener is registered.
      if(!isLocationEnabled(context)){
        return;
      }
      if (locationManager == null)
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      // Registration happens only for an Activity context, since it runs through runOnUiThread;
      // other contexts register nothing.
      if (locationManager != null && context instanceof Activity) {
        ((Activity) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // Registration is skipped only when both fine and coarse location are denied; either
            // grant is enough to proceed.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
              LOGGER.debug("beginUpdates: checkSelfPermission denied");
              return;
            }

            long gpsUpdateMinTime = 3000;
            long networkUpdateMinTime = 5000;
            // Intervals are in milliseconds: without a fix, network updates every 5000 and GPS
            // every 3000; once both coordinates are nonzero, 50000 and 30000. Both use a 10 m
            // minimum distance, and a fix at exactly 0.0 on either axis counts as no fix.
            if (gps_latitude != 0.0 && gps_longitude != 0.0) {
              gpsUpdateMinTime = 30000;
              networkUpdateMinTime = 50000;
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                networkUpdateMinTime, 10f, networkLocationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                gpsUpdateMinTime, 10f, gpsLocationListener);
          }

        });
      }
    } catch (Exception e) {
      LOGGER.debug("Exception at beginUpdates", e);
    }
  }

  @Override
  public void endUpdates() {
    Context context = MedusaConfig.resolve(IContextWrapper.class).getContext();

    // Proceeds only when the GPS provider is disabled; while it is enabled, the listeners stay
    // registered.
    if(isLocationEnabled(context)){
      return;
    }
    LOGGER.debug("endUpdates: Location is disabled, stopping gps");

    // A denial is only logged; listener removal still goes ahead.
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      LOGGER.debug("endUpdates: checkSelfPermission denied");
    }

    if (locationManager != null) {
      if (networkLocationListener != null)
        locationManager.removeUpdates(networkLocationListener);
      if (gpsLocationListener != null)
        locationManager.removeUpdates(gpsLocationListener);
    }
    // Resetting makes the getters report no fix and makes the next beginUpdates use the faster
    // intervals.
    gps_latitude = 0.0;
    gps_longitude = 0.0;
  }

  public static boolean isLocationEnabled(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
