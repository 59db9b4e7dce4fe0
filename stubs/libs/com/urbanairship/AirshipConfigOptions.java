// Stand-in for the Urban Airship SDK's AirshipConfigOptions: the keys and transport given to take-off.
package com.urbanairship;

public class AirshipConfigOptions {

    public String productionAppKey;
    public String productionAppSecret;
    public String developmentAppKey;
    public String developmentAppSecret;
    /** GCM sender id used when the transport is "gcm". */
    public String gcmSender;
    public String transport = "gcm";
    public boolean inProduction = false;
    public boolean analyticsEnabled = true;

    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    public String getAppSecret() {
        return inProduction ? productionAppSecret : developmentAppSecret;
    }

    /** Key and secret are present for the chosen mode. */
    public boolean isValid() {
        String key = getAppKey();
        String secret = getAppSecret();
        return key != null && key.length() > 0 && secret != null && secret.length() > 0;
    }
}
