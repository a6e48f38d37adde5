/*
 * An empty Activity that relies entirely on the platform's default behaviour.
 */
package com.belmelio.homeroom_library;

import android.app.Activity;

public class MainActivity extends Activity {
}
