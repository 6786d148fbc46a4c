/*
 * Builds a signed form body for privacy requests. add collects the fields in a map sorted by name,
 * and query turns them into the URL-encoded form followed by a sign parameter. contentLength and
 * writeTo each rebuild the same text from query, so the length reported matches the bytes written
 * as long as no field is added between the two calls.
 */
package com.lorlabex.privacy.net;

import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequestBody;
import com.obterex.sdk.core.utils.FPEncrypt;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fields of a privacy request and their signature "sign": the MD5 (hex) of the fields sorted
 * by name and joined as name=value&name=value (values as given, a null one empty), which the
 * privacy server works out again. Sent as a form (a POST's body, a GET's query).
 */
public class KGRequestSignBody extends FPRequestBody {

    /**
     * The TreeMap keeps the names sorted, and both the signed string and the form follow that
     * order. Adding a name twice keeps only the last value.
     */
    private final TreeMap<String, String> mFields = new TreeMap<>();

    public KGRequestSignBody add(String key, String value) {
        mFields.put(key, value == null ? "" : value);
        return this;
    }

    /** The form: name=value&...&sign=..., URL-encoded. */
    public String query() {
        StringBuilder signed = new StringBuilder();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            // The signed string uses the raw values and has no trailing '&'. For example, {a=1,
            // b=2} signs "a=1&b=2", while the form gets each name and value through
            // FPHttpUtil.encode.
            signed.append(signed.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            form.append(FPHttpUtil.encode(field.getKey())).append('=').append(FPHttpUtil.encode(field.getValue())).append('&');
        }
        // Every field in the form ends with '&', so sign follows it directly. With no fields, the
        // body is only the sign parameter.
        return form.append("sign=").append(FPEncrypt.md5(signed.toString())).toString();
    }

    @Override
    public long contentLength() {
        return query().getBytes(FPIOUtil.UTF8_CHARSET).length;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        stream.write(query().getBytes(FPIOUtil.UTF8_CHARSET));
        stream.flush();
    }
}
