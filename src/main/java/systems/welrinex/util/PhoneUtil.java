/*
 * Static helpers that read device and network identity: telephony values through TelephonyManager
 * and SubscriptionManager, a local IP address from the network interfaces, and fields of Build.
 * The telephony and network helpers catch any exception, log it through Log.e, and return their
 * starting value ("" or "0"). The Build getters return the fields directly. There is no shared
 * state, and the methods can be called in any order.
 */
package systems.welrinex.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class PhoneUtil {
    public static String getIMEI(Context context) {
        String imeiTI = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 26 and up this uses getImei, and on older releases getDeviceId; a null result
            // becomes "" before trimming.
            imeiTI = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            imeiTI = (imeiTI == null) ? "" : imeiTI;
            imeiTI = imeiTI.trim();
        } catch (Exception ex) {
            Log.e(ex);
        }
        return imeiTI;
    }

    public static String getLocalIpAddress() {
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The loop keeps overwriting ip, so the result is the last non-loopback
                    // address over all interfaces, IPv4 or IPv6; it stays "" if there is none.
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(ex);

        }

        return ip;
    }

    public static String getNumberMovil(Context context) {
        // "0" is returned when there is no active subscription or an exception is caught.
        String mPhoneNumber = "0";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager manager = SubscriptionManager.from(context);
                // The list is fetched twice; only the first active subscription's number is used.
                if (manager.getActiveSubscriptionInfoList() != null) {
                    List<SubscriptionInfo> subscriptionInfoList = manager.getActiveSubscriptionInfoList();
                    if (subscriptionInfoList.size() > 0) {
                        // getNumber may yield null or "", which replaces the "0" default.
                        mPhoneNumber =
                                subscriptionInfoList.get(0).getNumber();
                    }
                }
            } else {
                mPhoneNumber = telephonyManager.getLine1Number();
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return mPhoneNumber;
    }

    public static String getOperatorName(Context context) {
        String operatorName = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This is the name of the network operator the device is registered on; it stays "" if
            // the call throws.
            operatorName = manager.getNetworkOperatorName();
        } catch (Exception e) {
            Log.e(e);
        }
        return operatorName;
    }

    public static String getOperatorCountry(Context context) {
        String operatorCountry = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This is the ISO country code of the current network operator.
            operatorCountry = manager.getNetworkCountryIso();
        } catch (Exception e) {
            Log.e(e);
        }
        return operatorCountry;
    }


    public static String getAndroidVersion() {
        // For example, SDK 33 with release "13" gives "33 (13)".
        return Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroid() {

        return Build.VERSION.RELEASE;
    }


    public static String getModelDevice() {

        return Build.MODEL;
    }

    public static String getHardwareDevice() {

        return Build.HARDWARE;
    }


    public static String getProductDevice() {

        return Build.PRODUCT;
    }

    public static String getSerialDevice() {

        return Build.SERIAL;
    }


    public static String getManufacturerDevice() {

        return Build.MANUFACTURER;
    }


}
