package com.cloud.baobabsland.http.sign;

import android.text.TextUtils;

import com.google.gson.Gson;


/**
 * Signs the SDK's API requests for the gateway. The x-tr-signature header is "t=<millis>;s=<sig>",
 * where sig is the Base64 HmacSHA256, keyed by the Base64 secret, of
 * METHOD\naccept\ncontentType\nurl\nbody\nt. The gateway refuses a time too far from its clock
 * with a GatewayResponse whose error_code is TIME_ERROR_CODE and whose data, encrypted by Crypto,
 * is a TimeBean with its time in millis; needRetryForTimeIssue then sets the clock by it.
 */
public class HttpSigner {
    public static final String TIME_ERROR_CODE = "GATEWAY_TIME_ERROR";

    private static final String TEST_SECRET = "dGVzdC1zZWNyZXQtMDEyMzQ1Njc4OWFiY2RlZi0wMTIz";
    private static final String RELEASE_SECRET = "cmVsZWFzZS1zZWNyZXQtOWY4ZTdkNmM1YjRhMzIxMGZl";

    private static volatile boolean sTest = false;
    /** Gateway time minus local time, in millis, as the last time error told. */
    private static volatile long sTimeOffset = 0;

    public static void setTest(boolean isTest) {
        sTest = isTest;
    }

    public static String getSecret() {
        return sTest ? TEST_SECRET : RELEASE_SECRET;
    }

    public static String doSign(String method, String accept, String contentType, String url, String body) {
        long time = System.currentTimeMillis() + sTimeOffset;
        String data = method.toUpperCase() + "\n" + accept + "\n" + contentType + "\n" + url + "\n" + body + "\n" + time;
        return "t=" + time + ";s=" + new BasicSigner(getSecret()).sign(SignAlgorithm.HmacSHA256, data);
    }

    /**
     * True when the response is the gateway's time error and its time differs from this clock by
     * a second or more: the clock is corrected and the request is worth sending again. Once the
     * clock agrees, a further time error gives false, so a request is retried once.
     */
    public static boolean needRetryForTimeIssue(int statusCode, String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            GatewayResponse gateway = new Gson().fromJson(response, GatewayResponse.class);
            if (gateway == null || !TIME_ERROR_CODE.equals(gateway.error_code) || TextUtils.isEmpty(gateway.data)) {
                return false;
            }
            TimeBean timeBean = new Gson().fromJson(Crypto.Decrypt(gateway.data), TimeBean.class);
            long skew = timeBean.time - (System.currentTimeMillis() + sTimeOffset);
            if (Math.abs(skew) < 1000) {
                return false;
            }
            sTimeOffset += skew;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
