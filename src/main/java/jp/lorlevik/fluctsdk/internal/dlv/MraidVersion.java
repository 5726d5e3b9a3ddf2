/*
 * Lists the MRAID versions by number and joins their decimal labels with a comma for
 * DlvParamsFactory. A HashSet collects the labels, so duplicates collapse and the joined order
 * follows the set's iteration order.
 */
package jp.lorlevik.fluctsdk.internal.dlv;

import java.util.HashSet;
import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikUtils;

public enum MraidVersion {
    MRAID2(5),
    MRAID3(6),
    ;

    public final int number;

    MraidVersion(int v) {
        this.number = v;
    }

    public static String getSupportedVersionsString() {
        Set<String> labels = new HashSet<>();
        for (MraidVersion mraidVersion : MraidVersion.values()) {
            labels.add(mraidVersion.asString());
        }
        return LorlevikUtils.join(",", labels);
    }

    public String asString() {
        return String.valueOf(number);
    }
}
