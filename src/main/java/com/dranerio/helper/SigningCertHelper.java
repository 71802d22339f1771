/*
 * Computes a SHA-1 fingerprint of the public key in the app's first signing certificate, as
 * lowercase hex. getSignatureHash reads the package's signatures through the PackageManager,
 * parses the first one as an X.509 certificate and digests the certificate's encoded public key.
 * Its intermediate results are kept in the fields. Each exception is printed and execution
 * continues; null is returned only when the SHA1 digest is unavailable.
 */
package com.dranerio.helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SigningCertHelper {

	PackageInfo packageInfo = null;
	int flags = PackageManager.GET_SIGNATURES;
	CertificateFactory certFactory = null;
	X509Certificate certificate = null;
	Activity activity;

	public SigningCertHelper(Activity activity) {
		this.activity = activity;
	}

	public String getSignatureHash() {
		PackageManager pManager = activity.getPackageManager();

		String packageName = activity.getPackageName();

		try {
			packageInfo = pManager.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		Signature[] signatures = packageInfo.signatures;
		// Only the first signature is used; any further signing certificates are ignored.
		byte[] cert = signatures[0].toByteArray();

		// converting to input stream
		ByteArrayInputStream input = new ByteArrayInputStream(cert);

		try {
			certFactory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {

			e.printStackTrace();
		}
		try {
			certificate = (X509Certificate) certFactory
					.generateCertificate(input);
		} catch (CertificateException e) {

			e.printStackTrace();
		}

		try {
			MessageDigest m = MessageDigest.getInstance("SHA1");
			// The digest covers the public key's encoded form, not the whole certificate, so it
			// differs from a certificate fingerprint.
			byte[] keyDigest = m.digest(certificate.getPublicKey().getEncoded());
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < keyDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, so byte -16 becomes "f0";
				// single digits are padded, so 10 becomes "0a".
				String appendString = Integer.toHexString(0xFF & keyDigest[i]);
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return null;
	}

}
