// Stand-in for Play services' analytics HitBuilders: a plain stand-in.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        /**
         * This gives an empty map; the real builder sets the hit type.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
