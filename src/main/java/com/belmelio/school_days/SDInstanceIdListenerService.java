/*
 * Runs SDGcmRegistrationService again whenever the instance ID token is refreshed, so that a new
 * token is obtained and registered.
 */
package com.belmelio.school_days;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * In case of token expiration, Registration has to be done again.
 * This callback is received in InstanceIdListenerService and re-registration can be done to generate new tokens.
 */

public class SDInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Run the registration service again
        Intent intent = new Intent(this, SDGcmRegistrationService.class);
        startService(intent);
    }
}
