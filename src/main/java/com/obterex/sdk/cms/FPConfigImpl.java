/*
 * Default configuration subclass; reads no extra settings from the JSON.
 */
package com.obterex.sdk.cms;

import org.json.JSONObject;

final class FPConfigImpl extends FPConfig {
    @Override
    public void parseConfigDiff(JSONObject json) {
    }
}
