// Stand-in for the AppsFlyer SDK (the attribution callback type that AppsFlyerLib$1 implements), not the real library.
package com.appsflyer;

import java.util.Map;

final class s {
    /** Answer to an attribution look-up: the data found, or an error text. */
    interface b {
        void ॱ(Map<String, String> map);

        void ॱ(String error);
    }
}
