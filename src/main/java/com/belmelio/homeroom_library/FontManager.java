/*
 * Sets typefaces on TextViews from asset font files. Each loaded Typeface is cached by its asset
 * name in one lazily created shared instance, so each file is read from assets only once.
 */
package com.belmelio.homeroom_library;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

  private static FontManager sInstance;
  private final Map<String, Typeface> mCache = new HashMap<String, Typeface>();

  private FontManager() {}

  public static FontManager getInstance() {
    if (sInstance == null) {
      sInstance = new FontManager();
    }
    return sInstance;
  }

  public void setFont(TextView tv, Context mcontext, String fontName) {
    // A null name leaves the view's typeface unchanged.
    if (fontName != null) {
      Typeface typeface = mCache.get(fontName);
      if (typeface == null) {
        typeface = Typeface.createFromAsset(mcontext.getAssets(), fontName);
        mCache.put(fontName, typeface);
      }
      tv.setTypeface(typeface);
    }
  }
}
