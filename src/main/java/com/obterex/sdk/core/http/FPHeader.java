/*
 * Holds an immutable list of HTTP header name/value pairs in one flat array, names at even
 * indexes. Instances come from the Builder, which can append, replace and remove entries, or from
 * of(Map), which trims entries and rejects null ones. Name lookups ignore case and return the last
 * matching entry, and newBuilder copies the pairs into a fresh builder so editing it leaves this
 * instance unchanged.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FPHeader {
    private final String[] namesAndValues;

    private FPHeader(Builder builder) {
        namesAndValues = new String[builder.namesAndValues.size()];
        builder.namesAndValues.toArray(namesAndValues);
    }

    private FPHeader(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /**
     * Counts pairs, not array slots: 6 slots give 3 headers.
     */
    public int size() {
        return namesAndValues.length / 2;
    }

    /**
     * The index is a pair index; name(1) reads slot 2 and value(1) reads slot 3.
     */
    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public String get(String name) {
        return get(namesAndValues, name);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        Collections.addAll(builder.namesAndValues, namesAndValues);
        return builder;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FPHeader: [");
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                builder.append(",\n");
            }
            builder.append(namesAndValues[i]);
            builder.append(':');
            builder.append(namesAndValues[i + 1]);
        }
        builder.append(']');
        return builder.toString();
    }

    private static String get(String[] namesAndValues, String name) {
        // Scans from the last pair backward, so when Accept appears twice the later value wins;
        // names match case-insensitively and a missing name gives null.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public static FPHeader of(Map<String, String> headers) {
        FPChecker.checkNotNull(headers, "[FPHeader|of] headers is null");
        // Two slots per map entry, filled in the map's iteration order.
        String[] namesAndValues = new String[headers.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Unlike the builder, which turns a null value into an empty one, this factory throws
            // for a null name or value.
            if (header.getKey() == null || header.getValue() == null) {
                throw new IllegalArgumentException("[FPHeader.of] Headers cannot be null");
            }
            String nameTrimmed = header.getKey().trim();
            String valueTrimmed = header.getValue().trim();
            FPChecker.checkNotEmpty(nameTrimmed, "[FPHeader.of] name is empty");
            namesAndValues[i] = nameTrimmed;
            namesAndValues[i + 1] = valueTrimmed;
            i += 2;
        }
        return new FPHeader(namesAndValues);
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        /**
         * Appends without touching existing entries of the same name; only the value is trimmed,
         * the name is kept as given.
         */
        public Builder add(String name, String value) {
            FPChecker.checkNotEmpty(name, "[FPHeader.Builder.add] name is empty");
            String valueSafe = checkValue(name, value);
            namesAndValues.add(name);
            namesAndValues.add(valueSafe.trim());
            return this;
        }

        public Builder set(String name, String value) {
            FPChecker.checkNotEmpty(name, "[FPHeader.Builder.set] name is empty");
            String valueSafe = checkValue(name, value);
            // Drops every earlier entry with this name, in any letter case, before appending, so
            // exactly one remains.
            removeAll(name);
            namesAndValues.add(name);
            namesAndValues.add(valueSafe.trim());
            return this;
        }

        public Builder removeAll(String name) {
            // After removing a pair the later pairs shift down two slots, so i steps back by two
            // to recheck the same index; e.g. for [A,1,a,2] removeAll("A") removes the pair at 0,
            // then again at 0, leaving an empty list.
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    // Remove the header
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        private String checkValue(String name, String value) {
            String valueSafe = value;
            // Null becomes an empty string so the later trim cannot fail.
            if (value == null) {
                FPLog.ef("[FPHeader.Builder.checkValue] {0} is null, auto converts to empty", name);
                valueSafe = "";
            }
            return valueSafe;
        }

        public FPHeader build() {
            return new FPHeader(this);
        }
    }
}
