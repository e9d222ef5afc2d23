// Stand-in for the Facebook SDK's FacebookRequestError, which can't be had here: what a
// Response's getError() gives when a request fails; the stand-in Request never fails.
package com.facebook;

public class FacebookRequestError {
}
