/*
 * Receives the FPData result passed back from social module initialization.
 */
package com.obterex.sdk.core.abs.social.interfaces;

import com.obterex.sdk.core.FPData;

public interface FPSocialInitCallback {

  void onCallback(FPData data);
}
