// Stand-in for the Facebook SDK's SessionDefaultAudience, which can't be had here.
package com.facebook;

public enum SessionDefaultAudience {
	NONE, ONLY_ME, FRIENDS, EVERYONE
}
