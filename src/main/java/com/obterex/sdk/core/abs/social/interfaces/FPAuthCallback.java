/*
 * Receives the FPData result of a social authorization request.
 */
package com.obterex.sdk.core.abs.social.interfaces;

import com.obterex.sdk.core.FPData;

public interface FPAuthCallback {

  void onCallback(FPData data);
}
