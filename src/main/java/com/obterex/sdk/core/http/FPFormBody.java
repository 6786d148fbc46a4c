/*
 * Builds an application/x-www-form-urlencoded request body from name/value pairs. The Builder
 * collects encoded names and values in one flat list, each name followed by its value, and build()
 * copies that list into an array the body keeps. Both contentLength and writeTo run the same
 * joining routine, so the counted length matches the bytes written.
 */
package com.obterex.sdk.core.http;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FPFormBody extends FPRequestBody {
    /**
     * Flat pairs: slot 2k holds a name and slot 2k+1 its value, both already encoded; the length
     * is even because the builder only adds in pairs.
     */
    private final String[] namesAndValues;

    private FPFormBody(Builder builder) {
        namesAndValues = new String[builder.encodedNamesAndEncodedValues.size()];
        builder.encodedNamesAndEncodedValues.toArray(namesAndValues);
    }

    @Override
    public long contentLength() {
        // Counting reuses the writer with a null stream; any failure is logged and reported as
        // length 0.
        try {
            return writeOrCountBytes(null);
        } catch (Exception e) {
            FPLog.w("[FPFormBody|contentLength] get content length failed", e);
        }
        return 0;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        writeOrCountBytes(stream);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public String toString() {
        return "FPFormBody{" +
                Arrays.toString(namesAndValues) +
                ", contentType=" + contentType() +
                "}";
    }

    /**
     * Joins pairs as name=value separated by '&'; e.g. pairs (q, a%20b) and (n, 1) give
     * q=a%20b&n=1, 11 UTF-8 bytes. With a null stream nothing is written and only the byte count
     * is returned; an empty body gives 0.
     */
    private long writeOrCountBytes(OutputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(namesAndValues[i]);
            sb.append('=');
            sb.append(namesAndValues[i + 1]);
        }
        String form = sb.toString();
        FPLog.d(LOG_FORMAT, "[FPFormBody] Form", form);
        byte[] formBytes = form.getBytes(FPIOUtil.UTF8_CHARSET);
        if (stream != null) {
            stream.write(formBytes);
            stream.flush();
        }
        return formBytes.length;
    }

    public static final class Builder {
        private final List<String> encodedNamesAndEncodedValues = new ArrayList<>(20);

        public Builder() {

        }

        public Builder add(String key, String value) {
            FPChecker.checkNotEmpty(key, "[FPFormBody.Builder.add] name is empty");
            String valueSafe = checkValue(key, value);
            // Spaces become %20 rather than '+', e.g. add("q", "a b") stores q and a%20b.
            encodedNamesAndEncodedValues.add(FPHttpUtil.encode(key));
            encodedNamesAndEncodedValues.add(FPHttpUtil.encode(valueSafe));
            return this;
        }

        public Builder addEncoded(String key, String value) {
            FPChecker.checkNotEmpty(key, "[FPFormBody.Builder.addEncoded] name is empty");
            String valueSafe = checkValue(key, value);
            // Stored as given, so the caller must pass text that is already form-encoded.
            encodedNamesAndEncodedValues.add(key);
            encodedNamesAndEncodedValues.add(valueSafe);
            return this;
        }

        private String checkValue(String key, String value) {
            String valueSafe = value;
            // A null value is logged and sent as an empty value, giving key= in the form.
            if (value == null) {
                FPLog.ef("[FPFormBody.Builder.checkValue] {0} is null, auto converts to empty", key);
                valueSafe = "";
            }
            return valueSafe;
        }

        public FPFormBody build() {
            return new FPFormBody(this);
        }
    }
}
