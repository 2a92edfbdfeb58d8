// Stand-in for the ad service's MobileAds, which no registry here serves: it lets the app's code
// run and serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
