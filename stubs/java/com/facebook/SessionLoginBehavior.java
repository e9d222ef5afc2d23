// Stand-in for the Facebook SDK's SessionLoginBehavior, which can't be had here.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
