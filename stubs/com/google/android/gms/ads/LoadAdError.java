/* Stand-in for AdMob's load error (ad services are not rebuilt here). */
package com.google.android.gms.ads;

public class LoadAdError {
}
