// Stand-in for the Facebook SDK's Response, which can't be had here: nothing is ever
// posted, so a response carries nothing.
package com.facebook;

public class Response {
}
