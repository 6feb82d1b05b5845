/* Stand-in for AppLovin's SDK configuration (ad services are not rebuilt here). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
