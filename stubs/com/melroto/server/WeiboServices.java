/*
 * Part of the stand-in server (see StandInServer): the requests for the outside weibo services' sign-in and posting addresses that ConfigUtil names.
 */
package com.melroto.server;

class WeiboServices {
	static void register(final StandInServer s) {
	}
}
