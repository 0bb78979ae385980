/*
 * Resolves the device's city in two independent ways. getCityByIp asks a remote IP lookup service
 * over HTTP and parses its JSON reply. startGps reads the last known fix from the system location
 * service and reverse-geocodes it through updateWithNewLocation. The IP path writes city and
 * country, and the fix path writes lat, lng and cityName, so callers read these shared fields
 * after a call. startGps must run first for GPSListener to matter, because it alone assigns
 * locationmanager and registers the listener, which later reuses updateWithNewLocation.
 */
package com.first.screen.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class MyLocation {

    private Context context;

    /**
     * Set only by getCityByIp, and stays null until a lookup succeeds.
     */
    String city;
    /**
     * Empty until getCityByIp succeeds. getCountry hands this value out unchanged.
     */
    String country = "";
    private Location location;
    /**
     * Last result of updateWithNewLocation. It is null when there was no fix or no provider, and
     * empty when geocoding found no locality.
     */
    String cityName = "";
    /**
     * lat and lng hold the coordinates of the latest non-null fix. A null fix leaves them
     * untouched.
     */
    double lat;
    double lng;

    /**
     * The first fix delivered after startGps registers this listener recomputes lat, lng and
     * cityName, replacing the value startGps returned; the listener is then removed.
     */
    private LocationListener GPSListener = new LocationListener() {
        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onProviderDisabled(String arg0) {

        }

        @Override
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
            // Removing the listener here makes it one-shot. The call depends on locationmanager,
            // which is assigned only in startGps, the same method that registers this listener.
            locationmanager.removeUpdates(this);

        }
    };

    /**
     * Created once in the constructor and reused for every reverse-geocoding call.
     */
    private Geocoder geocoder;

    /**
     * Null until startGps runs.
     */
    private LocationManager locationmanager;

    public MyLocation(final Context context) {
        super();
        this.context = context;
        geocoder = new Geocoder(context);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Reads the whole response body, parses it as JSON and returns data.city when "code" is "0".
     * It returns null on a non-200 status, on a non-zero code or on any exception such as a
     * network error, malformed JSON or a missing key. The call blocks the calling thread until the
     * reply is read.
     */
    public String getCityByIp() {
        try {
            String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            if (connection.getResponseCode() == 200) {
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder retJSON = new StringBuilder();
                String tmpString = "";
                while ((tmpString = reader.readLine()) != null) {
                    // Lines are rejoined with "\n", which the JSON parser treats as whitespace.
                    retJSON.append(tmpString + "\n");
                }
                reader.close();
                connection.disconnect();
                // 解析JSON，获取IP地址和地址信息
                JSONObject jsonObject = new JSONObject(retJSON.toString());
                if (jsonObject.getString("code").equals("0")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // This string is built only for the log line below. Because getString throws
                    // on a missing key, the reply must carry all six fields; otherwise the catch
                    // block runs and null is returned without setting city or country.
                    String IP = data.getString("ip") + "(" + data.getString("country")
                            + data.getString("area") + "区"
                            + data.getString("region") + data.getString("city")
                            + data.getString("isp") + ")";
                    city = data.getString("city");
                    country = data.getString("country");
                    Log.e("提示", "您的IP地址是：" + IP);
                    return city;
                } else {
                    Log.e("提示", "IP接口异常，无法获取IP地址！");
                    return null;
                }
            } else {
                Log.e("提示", "网络连接异常，无法获取IP地址！");
            }
        } catch (Exception e) {
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
        }
        return null;
    }

    /**
     * Prefers the network provider when it is enabled and falls back to GPS, returning the city
     * for the last known fix, or null when neither is there or no fix is cached. The listener
     * stays registered after this returns until the first fix, which updates cityName once.
     */
    public String startGps() {
        // 获取系统的地理位置服务管理类。
        locationmanager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Neither the dialog nor the toast waits for the user. The provider checks below run at
        // once against the current state.
        if (!isOPen(context, locationmanager)) {
            turnGPSOn();
            Toast.makeText(context, "请打开GPS", Toast.LENGTH_LONG).show();
        }

        // 条件对象 允许收费，要求精度
        Criteria criteria = new Criteria();
        // 精确度要求
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);

        // 通过网络获取经纬度
        if (locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // With minTime and minDistance both 0, updates come as often as the provider produces
            // them. The listener removes itself after the first one.
            locationmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                    GPSListener);
            location = locationmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // getLastKnownLocation returns null when nothing is cached. updateWithNewLocation then
            // toasts and yields null, but the listener stays registered and may still fill
            // cityName later.
            cityName = updateWithNewLocation(location);
        } else if (null != locationmanager.getProvider(LocationManager.GPS_PROVIDER)) {
            // 通过GPS获取经纬度
            locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    GPSListener);
            // This branch is taken when the network provider is disabled and the device has a GPS
            // provider at all. getProvider checks only that the provider exists, not that it is
            // enabled.
            location = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            cityName = updateWithNewLocation(location);
        } else {
            Toast.makeText(context, "无法定位", Toast.LENGTH_SHORT).show();
            cityName = null;
        }
        return cityName;
    }

    /**
     * Reverse-geocodes at most one address, since maxResults is 1. It joins every non-null
     * locality, strips a trailing "市" and stores the result in cityName as well as returning it. A
     * null location gives a toast and null. A geocoder IOException is only printed, so the result
     * is "".
     */
    private String updateWithNewLocation(Location location) {

        List<Address> addList = null;
        // Starting from "" means a fix with no address or no locality yields an empty name rather
        // than null.
        String mcityName = "";
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();

            try {
                // Blocks the caller while the geocoder looks up the address.
                addList = geocoder.getFromLocation(lat, lng, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addList != null && addList.size() > 0) {

                for (int i = 0; i < addList.size(); i++) {
                    Address add = addList.get(i);
                    if (add.getLocality() != null)
                        mcityName += add.getLocality();
                }
            }
            // Only a trailing "市" is dropped, so "北京市" becomes "北京" and "Sydney" stays whole.
            if (mcityName.endsWith("市")) {
                cityName = mcityName.substring(0, mcityName.length() - 1);
            } else {
                cityName = mcityName;
            }
        } else {
            Toast.makeText(context, "无法获取地理信息", Toast.LENGTH_SHORT).show();
            cityName = null;
        }
        return cityName;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. For example, GPS off
     * with network on still counts as open.
     */
    public static final boolean isOPen(Context context, LocationManager locationManager) {
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 手动开启GPS
     */
    public void turnGPSOn() {
        // Shows a yes/no dialog. "是" opens the system location-source settings screen, while "否"
        // only dismisses the dialog. Nothing here re-checks the providers afterwards.
        new AlertDialog.Builder(context).setTitle("开启GPS").setMessage("是否开启GPS")
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);

            }
        }).create().show();
    }
}
