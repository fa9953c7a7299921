/*
 * Gathers device and environment facts (time zone, process name, locale language and country,
 * mobile country code, network reachability, model and advertising and analytics IDs) and offers
 * small file read and write helpers. Results are cached in static fields or in preferences so
 * later calls skip the lookup. getUDID builds a persistent identifier from getGAID or, failing
 * that, getVAID, stores it with its type, and then reports it to the server through
 * asyncSaveIfAbsent. File writes, the advertising ID query on the main thread and the report are
 * handed to the shared pool, so their work may finish after the caller returns.
 */
package com.cloud.baobabsland.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.baobabsland.UnionSetting;
import com.cloud.baobabsland.bean.PostBody;
import com.cloud.baobabsland.bean.response.SaveUDIDResponse;
import com.cloud.baobabsland.constant.ErrorCode;
import com.cloud.baobabsland.constant.ServerConfig;
import com.cloud.baobabsland.http.RequestBase;
import com.cloud.baobabsland.http.ServerRequest;
import com.cloud.baobabsland.http.listener.CommonResponseListener;
import com.cloud.baobabsland.worker.UnionWorker;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.NetUtil;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gslb.GslbSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {
    /**
     * Cached time zone, filled by the first getTimeZone call that finds a non-empty value; an
     * empty string means "not computed yet".
     */
    private static String zoneStr = "";
    /**
     * In-memory advertising ID, shared by getGAID and queryGaid, which may run on a pool thread;
     * empty means it is reloaded on the next call.
     */
    private static String mGAId = "";

    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }

    /**
     * Returns the default zone ID, or its short display name if the ID is empty. If both are empty
     * the cache stays "" and the lookup repeats on the next call.
     */
    public static String getTimeZone() {
        if (!isEmpty(zoneStr)){
            return zoneStr;
        }

        TimeZone timeZone = TimeZone.getDefault();
        String zoneId = timeZone.getID();
        if (isEmpty(zoneId)){
            zoneId = timeZone.getDisplayName(false, TimeZone.SHORT);
            if (isEmpty(zoneId)){
                zoneStr = "";
            }else {
                zoneStr = zoneId;
            }
        } else {
            zoneStr = zoneId;
        }
        return zoneStr;
    }

    public static String getCurProcessName(Context context) {
        String curProcessName = null;
        try {
            // From API 28 the process name comes straight from Application; older versions scan
            // the running processes for the entry whose pid equals ours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                curProcessName = Application.getProcessName();
            } else {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                        if (appProcess.pid == pid) {
                            curProcessName = appProcess.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
        // Covers a null process list, no pid match or an exception, so callers always get at least
        // the package name.
        if (TextUtils.isEmpty(curProcessName)) {
            curProcessName = context.getPackageName();
        }
        return curProcessName;
    }

    /**
     * The file is created synchronously, but the write runs later on the pool; a failed creation
     * is only logged and the write is still tried. The stream replaces any existing content, and
     * the text is encoded with the platform default charset.
     */
    public static void bufferSave(final String sFilePath, final String msg) {
        if (!FileUtil.createOrExistsFile(new File(sFilePath))) {
            AdLogUtil.Log().e("createImageByPath", "create file <" + sFilePath + "> failed.");
        }
        TranssionPoolManager.getInstance().addTask(() -> {
            try (FileOutputStream outputStream = new FileOutputStream(sFilePath)) {
                outputStream.write(msg.getBytes());
            } catch (Exception e) {
                AdLogUtil.Log().e(Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Returns "" for a null or missing file or on any read error. readLine drops line breaks, so
     * "a\nb" comes back as "ab".
     */
    public static String bufferRead(File file) {
        String text = "";
        if (file != null && file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                text = sb.toString();
            } catch (Exception e) {
                text = "";
                AdLogUtil.Log().e(Log.getStackTraceString(e));
            }
        }
        return text;
    }

    private static Locale getLocale() {
        Locale locale;
        try {
            // From API 24 the first entry of the user's locale list wins; any exception falls back
            // to the default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
        } catch (Exception e) {
            locale = Locale.getDefault();
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
        return locale;
    }

    public static String getSystemLanguage() {
        Locale locale = getLocale();
        return locale.getLanguage();
    }

    /**
     * Reads a system property by reflection, with "unknown" as its default. If reflection fails,
     * or the value is empty or "unknown", the country of the current locale is used instead.
     */
    public static String getCountry() {
        String country = "";
        try {
            @SuppressLint("PrivateApi") Class c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class, String.class);
            country = (String) getMethod.invoke(c, "persist.sys.oobe_country", "unknown");
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }

        if (TextUtils.isEmpty(country) || "unknown".equals(country)) {
            Locale locale = getLocale();
            country = locale.getCountry();
        }

        return country;
    }

    /**
     * Takes the first three digits of the SIM operator string, so "46001" yields "460"; shorter or
     * empty values give "".
     */
    public static String getMcc() {
        String simOperator = DeviceInfo.getSimOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            return simOperator.substring(0, 3);
        }

        return "";
    }

    /**
     * On API 23 and later a connection only counts if the active network is validated. A null
     * capability object keeps the basic check's result, and an exception is treated as connected.
     */
    public static boolean checkNetworkState() {
        boolean networkState = NetUtil.checkNetworkState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && networkState) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) CoreUtil.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (nc != null) {
                    networkState = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            } catch (Exception e) {
                networkState = true;
                AdLogUtil.Log().e(Log.getStackTraceString(e));
            }
        }

        return networkState;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * On the main thread this returns the value stored in preferences at once while the live query
     * runs on the pool, so the first call may return an empty or outdated ID. On other threads the
     * query runs inline, and its result is returned.
     */
    public static String getGAID() {
        if (TextUtils.isEmpty(mGAId)) {
            mGAId = PreferencesHelper.getInstance().getString("sdk_gaid", "");

            if (Looper.myLooper() == Looper.getMainLooper()) {
                TranssionPoolManager.getInstance().addTask(CommonUtils::queryGaid);
            } else {
                queryGaid();
            }
        }

        return mGAId;
    }

    private static void queryGaid() {
        try {
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(CoreUtil.getContext());
            if (info != null) {
                // Preferences are written only when the ID changes, so repeated queries with the
                // same ID cost no writes.
                if (!info.getId().equals(mGAId)) {
                    mGAId = info.getId();
                    PreferencesHelper.getInstance().putString("sdk_gaid", mGAId);
                }
                AdLogUtil.Log().i("baobab", "device gaid = " + mGAId);
            }
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
    }

    /**
     * Treats null, empty, or any ID whose non-dash characters are all '0' as unusable. For
     * "0000-00", the stripped "000000" has 6 characters and 6 zeros, so the result is true.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean matchGaidIsZeroOrNull(String gaid) {
        if (gaid == null || "".equals(gaid)) {
            return true;
        }
        char[] charArray = gaid.replace("-", "").toCharArray();
        int zeroCount = 0;
        for (char c : charArray) {
            if (c == '0') {
                zeroCount = zeroCount + 1;
            }
        }
        // A string made only of dashes reduces to length 0 with no zeros, so it also counts as
        // unusable.
        return gaid.replace("-", "").length() == zeroCount;
    }


    /**
     * The stored value wins; otherwise the analytics library is asked, and only a non-empty answer
     * is saved. A failure returns "" and saves nothing, so the next call tries again.
     */
    public static String getVAID() {
        String localVAId = PreferencesHelper.getInstance().getString("union_athena_vaid", "");
        try {
            if (TextUtils.isEmpty(localVAId)) {
                localVAId = AthenaAnalytics.getAppVAID(CoreUtil.getContext());
                if (!TextUtils.isEmpty(localVAId)) {
                    PreferencesHelper.getInstance().putString("union_athena_vaid", localVAId);
                }
            }
        } catch (Exception e) {
            localVAId = "";
        }
        return localVAId;
    }

    /**
     * Once stored, the UDID never changes. A usable advertising ID gives "g" plus the ID with type
     * 1; otherwise "v" plus the analytics ID with type 2. When neither exists, "" is returned and
     * nothing is stored, so a later call rebuilds it. Because getGAID may return empty on the main
     * thread, a "v" value can be stored even though an advertising ID arrives later.
     */
    public static String getUDID() {
        String udidValue = PreferencesHelper.getInstance().getString("union_udid", "");
        if (TextUtils.isEmpty(udidValue)) {
            int udidType;
            String gaid = getGAID();
            boolean gaidValueIsNull = matchGaidIsZeroOrNull(gaid);
            if (gaidValueIsNull) {
                String vaid = getVAID();
                if (!TextUtils.isEmpty(vaid)) {
                    udidValue = "v" + vaid;
                } else {
                   udidValue = "";
                }
                udidType = 2;
            } else {
                udidValue = "g" + gaid;
                udidType = 1;
            }

            // Value, type and the server report follow only a newly built non-empty UDID, so the
            // report is sent once per stored value.
            if (!TextUtils.isEmpty(udidValue)) {
                PreferencesHelper.getInstance().putString("union_udid", udidValue);
                PreferencesHelper.getInstance().putInt("union_udid_type", udidType);
                asyncSaveIfAbsent();
            }
        }
        return udidValue;
    }

    /**
     * Sends the body built by PostBody.getSaveUDIDBody to the resolved dispatch URL. The debug
     * flag comes from the worker settings when present. The outcome is only logged and never
     * changes the stored UDID.
     */
    private static void asyncSaveIfAbsent() {
        boolean isDebug = false;
        UnionSetting setting = UnionWorker.getInstance(CoreUtil.getContext(), null).setting;
        if (setting != null) {
            isDebug = setting.isDebug();
        }
        try {
            RequestBase request = new ServerRequest().setListener(new CommonResponseListener<SaveUDIDResponse>() {
                @Override
                public void onRequestError(ErrorCode errorCode) {
                    AdLogUtil.Log().i("baobab", "asyncSaveIfAbsent is fail");
                }

                @Override
                public void onRequestSuccess(int statusCode, SaveUDIDResponse body) {
                    AdLogUtil.Log().i("baobab", "asyncSaveIfAbsent is success");
                }

            }).setPostBody(PostBody::getSaveUDIDBody)
                    .setDebug(isDebug)
                    .setUrl(GslbSdk.getDomain(ServerConfig.getServerUrl() + "/contentalliance/dispatch/consumer-not-login/uniteidmapping/" +
                            "cmd/asyncSaveIfAbsent", true));
            request.netRequestPreExecute(null,null);
        } catch (Exception e) {
            AdLogUtil.Log().e(Log.getStackTraceString(e));
        }
    }
}
