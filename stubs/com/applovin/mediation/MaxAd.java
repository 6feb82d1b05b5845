/* Stand-in for AppLovin MAX's ad (ad services are not rebuilt here). */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
