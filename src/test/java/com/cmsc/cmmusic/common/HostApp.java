/*
 * Builds the Robolectric host application every test starts from: meta-data, signing certificate,
 * SIM and device ids, and the phone-state permission. It then deletes the SIM marker file, sets
 * billing to unpaid and starts and resets MusicServer. Tests call setUp from @Before; because it
 * overwrites each of these every time, a test's SIM, payment and marker state never carries into
 * the next.
 */
package com.cmsc.cmmusic.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import standin.MusicServer;

/**
 * The host app's part, as an integrating app gives it on a device: its meta-data, its signing
 * certificate and the SIM. The only place that sets these up, for the tests and the start.
 */
public final class HostApp {

	/** A subscriber of the server stand-in's data. */
	public static final String IMSI = "460001234567801";

	private HostApp() {
	}

	/**
	 * Sets up the host app with the given SIM (null: no SIM), the billing stand-in unpaid, and starts the
	 * server stand-in afresh.
	 */
	public static Application setUp(String imsi) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		Bundle meta = new Bundle();
		meta.putString("miguopen_chcode", "0000000M100001");
		meta.putString("miguopen_appid", "000000001234567890123456");
		meta.putString("miguopen_excode", "0000000A1B2");
		meta.putBoolean("smsinit", false);
		// The meta-data Bundle is replaced whole, so only these four keys are present afterwards.
		info.metaData = meta;
		try (InputStream der = HostApp.class.getResourceAsStream("/host-cert.der")) {
			// The certificate's DER bytes become the package's only signature; CatalogueCallTest
			// reads the same file to compute the expected sign.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(der.readAllBytes()) };
		}
		// Granting READ_PHONE_STATE permits reading the subscriber and device ids set next.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A null imsi leaves the device without a subscriber id, which InitFlowTest uses for its
		// no-SIM case.
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setDeviceId("860000000000001");
		// Deleting the marker makes every test begin with a SIM that has not been initialised;
		// InitFlowTest checks this same path.
		new java.io.File("/data/data/" + app.getPackageName() + "/scmsc.si").delete();
		answerPaid(false);
		MusicServer.start();
		// reset after start, so each test sees MusicServer's initial data whatever earlier tests
		// did.
		MusicServer.reset();
		return app;
	}

	/** For tests only: makes the billing stand-in answer paid (true) or unpaid (false). */
	public static void answerPaid(boolean paid) throws Exception {
		// paid is read as a static field, so setBoolean takes null as the instance; setAccessible
		// lets the write through even if the field is not public.
		Field field = com.migu.sdk.api.MiguSdk.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
	}
}
