package com.obterex.sdk.core;

/**
 * The result a module hands to its FPAuthCallback or FPSocialInitCallback. No module in the tree
 * fills one in, so it carries nothing yet.
 */
public class FPData {
}
