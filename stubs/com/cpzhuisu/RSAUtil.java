// Replacement of the app's RSA helper, written from its one call: a real SHA256withRSA signature through java.security, with a key pair made at first use.
package com.cpzhuisu;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public final class RSAUtil {

	private static KeyPair keyPair;

	private RSAUtil() {
	}

	private static synchronized KeyPair keys() throws GeneralSecurityException {
		if (keyPair == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			keyPair = g.generateKeyPair();
		}
		return keyPair;
	}

	/**
	 * Signs the current time in seconds: returns "seconds.signature", the signature in URL-safe
	 * Base64 so that it can stand in a form body as it is.
	 */
	public static String sign() {
		try {
			String stamp = Long.toString(System.currentTimeMillis() / 1000);
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(keys().getPrivate());
			s.update(stamp.getBytes("UTF-8"));
			return stamp + "." + Base64.encodeToString(s.sign(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			throw new IllegalStateException("RSA signing failed", e);
		}
	}
}
