// Stand-in for the me.grantland Twitter library's TwitterError, which can't be had here.
package me.grantland.twitter;

public class TwitterError extends Exception {
	public TwitterError(String message) {
		super(message);
	}
}
