package jp.lorlevik.fluctsdk.shared;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value pairs the ad server attached to one ad; read-only once made.
 */
public class PKV {
    @NonNull
    public final Map<String, String> values;

    public PKV(@NonNull Map<String, String> values) {
        // The map is copied, so later changes to the caller's map never show here, and put on
        // values throws UnsupportedOperationException.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }
}
