// Stand-in for the Facebook SDK 3 SessionLoginBehavior; the Session stand-in logs in the same way
// for every behaviour.
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
