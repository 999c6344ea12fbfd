/*
 * Part of the stand-in server (see StandInServer): the outside weibo services' posting addresses
 * that ConfigUtil names (text and photo posts).
 */
package com.melroto.server;

class WeiboPosts {
	static void register(final StandInServer s) {
	}
}
