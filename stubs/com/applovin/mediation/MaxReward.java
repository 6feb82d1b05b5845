/* Stand-in for AppLovin MAX's reward (ad services are not rebuilt here). */
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
