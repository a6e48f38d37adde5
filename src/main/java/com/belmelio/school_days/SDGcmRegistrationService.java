/*
 * Gets a GCM token from InstanceID on the service's worker thread. It joins the ids of all tags
 * not switched off into a comma-separated list. It then posts the token, the tags and the
 * notifications switch to the "devices" path through UtilityFragment.request. If the token or the
 * request fails, the failure is only logged and nothing is retried.
 */
package com.belmelio.school_days;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.tag.Tag;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Gets this device's push token and registers it with the school's server, together with the tags
 * the parent has switched on and whether notifications are active ("notifications_active").
 */
public class SDGcmRegistrationService extends IntentService {

    private static final String SENDER_ID = "school_days";

    public SDGcmRegistrationService() {
        super("SDGcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = getSharedPreferences("schooldays_prefs", MODE_PRIVATE);
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, "GCM");

            StringBuilder tags = new StringBuilder();
            TagManager tagmanager = new TagManager(this);
            tagmanager.open();
            for (Tag tag : tagmanager.getAllTags()) {
                // Only the exact string "false" leaves a tag out, so a tag whose active value is
                // null or any other text is sent as switched on.
                if (!"false".equals(tag.getActive())) {
                    tags.append(tags.length() > 0 ? "," : "").append(tag.getId());
                }
            }
            tagmanager.close();

            UtilityFragment.request(this, "devices", "token=" + URLEncoder.encode(token, "UTF-8")
                    + "&tags=" + tags
                    + "&active=" + preferences.getBoolean("notifications_active", true));
        } catch (IOException e) {
            Log.d("mine", "Device registration failed: " + e.getMessage());
        }
    }
}
