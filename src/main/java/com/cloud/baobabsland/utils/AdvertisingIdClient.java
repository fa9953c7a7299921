/*
 * Reaches the advertising-id service over a raw Binder call. getAdvertisingIdInfo first refuses
 * the main thread, then returns null when the Google Play services package is missing. It binds,
 * then waits on a one-slot queue that the ServiceConnection fills in onServiceConnected. A single
 * transaction's reply yields the id string, and the connection is unbound on every path that
 * follows a successful bind.
 */
package com.cloud.baobabsland.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the device's Google Play services by binding to its
 * advertising-id service. Blocks, so it must not run on the main thread.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Null when Google Play services is not installed; throws when its service does not answer
     * within 10 seconds.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Service connection callbacks arrive on the main thread, so waiting there for the binder
        // would get nothing until the 10 second timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The queue holds one binder; offer drops any later one, e.g. after a reconnect.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Null means the service did not connect within 10 seconds, which is reported as an
            // IOException.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows a failure raised inside the service before the reply's
                // string is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds after success, timeout and any exception alike.
            context.unbindService(connection);
        }
    }
}
