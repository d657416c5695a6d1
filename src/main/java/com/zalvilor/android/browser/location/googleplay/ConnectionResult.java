package com.zalvilor.android.browser.location.googleplay;

/**
 * Proxy of
 * {@link com.google.android.gms.common.ConnectionResult}: GoogleApiClient wraps the library's
 * result in a dynamic proxy of this interface. Every method declared here must also exist on the
 * library class.
 */
interface ConnectionResult {
}
