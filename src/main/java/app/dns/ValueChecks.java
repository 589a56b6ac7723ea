/*
 * Null-safe emptiness checks used by the resolver; isNonEmpty and hasText behave identically,
 * returning true only for a non-null, non-empty string.
 */
package app.dns;

import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import u1.DnsRecord;

public class ValueChecks {
    public static boolean isNonEmpty(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "");
    }

    /**
     * False for a null list as well as an empty one.
     */
    public static boolean hasRecords(CopyOnWriteArrayList<DnsRecord> records) {
        return records != null && records.size() > 0;
    }

    public static boolean hasText(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "");
    }
}
