/*
 * Callback object that copies each entry of a received string map into the captured attribution
 * map, saves that map as JSON under "deeplinkAttribution" through AppsFlyerLib.access$3400, then
 * passes it to AppsFlyerLib.access$5100; on an error string it saves the unchanged map and calls
 * onAttributionFailure on AppsFlyerLib.ˏॱ, but only when that field is non-null.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.b {
  private AppsFlyerLib lib;
  private Map attributionData;
  private WeakReference contextRef;

  AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
    this.lib = lib;
    attributionData = map;
    contextRef = reference;
  }

  @Override
  public final void ॱ(Map<String, String> map) {
    Iterator keys = map.keySet().iterator();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      attributionData.put(key, map.get(key));
    }
    saveDeeplinkAttribution(attributionData);
    AppsFlyerLib.access$5100(attributionData);
  }

  @Override
  public final void ॱ(String error) {
    if (AppsFlyerLib.ˏॱ != null) {
      saveDeeplinkAttribution(attributionData);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }

  private void saveDeeplinkAttribution(Map<String, String> map) {
    // Once the Context has been collected, the save is silently skipped.
    if (contextRef.get() != null) {
      String str = new JSONObject(map).toString();
      AppsFlyerLib.access$3400((Context) contextRef.get(), "deeplinkAttribution", str);
    }
  }
}
