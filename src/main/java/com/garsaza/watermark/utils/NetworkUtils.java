package com.garsaza.watermark.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Network state helpers.
 */
public class NetworkUtils {

    /**
     * Answers 204 to anyone who can reach Google's services. A setting, like UrlConstants: a host
     * without that network points it at its own address.
     */
    public static String GOOGLE_PROBE_URL = "https://www.google.com/generate_204";

    private static final int PROBE_TIMEOUT_MS = 5000;

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocking probe of Google (call it off the main thread): true when the probe answers.
     */
    public static boolean isNetworkConnectedToGoogle() {
        if (!isConnected()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(GOOGLE_PROBE_URL).openConnection();
            connection.setConnectTimeout(PROBE_TIMEOUT_MS);
            connection.setReadTimeout(PROBE_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the country code the extraction requests carry (DownloadViewModel CGEO, shown in the
     * Mine page) from the network's country, the SIM's, or else the device locale. Nothing changes
     * when none of them names a country.
     */
    public static void getCGEO() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(country)) {
            return;
        }
        country = country.toUpperCase(Locale.ROOT);
        DownloadViewModel viewModel = DownloadViewModel.getInstance();
        viewModel.setCGEO(country);
        viewModel.setCGEODisplay(country);
    }
}
