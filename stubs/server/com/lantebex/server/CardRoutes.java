package com.lantebex.server;

/** The stand-in server's routes for one area of the app. */
public class CardRoutes {
	public static void register(StandInServer s) {
	}
}
