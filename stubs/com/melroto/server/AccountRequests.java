/*
 * Part of the stand-in server (see StandInServer): the requests for login, registration, password, settings and weibo-binding flags (issue: the app starts).
 */
package com.melroto.server;

class AccountRequests {
	static void register(final StandInServer s) {
	}
}
