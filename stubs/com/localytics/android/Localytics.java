// Stand-in for the Localytics SDK (not served): keeps whether a session is open, logs it on upload.
package com.localytics.android;

import android.util.Log;

public class Localytics {
    static boolean sessionOpen;

    public static void openSession() { sessionOpen = true; }
    public static void closeSession() { sessionOpen = false; }
    public static void upload() { Log.i("Localytics", "upload: session " + (sessionOpen ? "open" : "closed")); }
}
