/* Stand-in for AdMob's initialisation status (ad services are not rebuilt here). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
