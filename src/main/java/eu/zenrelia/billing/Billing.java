package eu.zenrelia.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import eu.zenrelia.util.AnalyticsHelper;

import java.util.List;

/**
 * Binds to the Play in-app billing service and lets getService() block until the binding has
 * resolved one way or another, for at most 10 seconds.
 */
public class Billing implements ServiceConnection {

	private final static String TAG = Billing.class.getSimpleName();

	// Does the device have the proper version of Google Play installed?
	private boolean billingServiceInstalled;
	// Is the service bound?
	private boolean billingServiceBindCalled;
	// Is the version supported
	private boolean billingServiceVersionSupported;

	// The Android application context
	private final Context context;

	// The Android billing service
	private IInAppBillingService billingService;

	/**
	 * Starts true and is only ever cleared, by doNotWaitForService(). Once cleared, getService()
	 * answers from the current flags straight away.
	 */
	private boolean waitForConnection = true;

	public Billing(Context context) {
		// The application context is kept, so the same context both binds and unbinds regardless
		// of which context the caller passed in.
		this.context = context.getApplicationContext();
	}

	public synchronized void onCreate() {
		// find out whether Google Play is available
		final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package makes it explicit, which bindService
		// requires for service intents on Android 5.0 and later.
		serviceIntent.setPackage("com.android.vending");
		final List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);

		// if not installed do not wait for service
		if (services == null || services.isEmpty()) {
			this.billingServiceInstalled = false;
			doNotWaitForService();
		} else {
			this.billingServiceInstalled = true;
			// try to bind
			billingServiceBindCalled = context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
			// if not bind do not wait for service
			if (!billingServiceBindCalled) {
				doNotWaitForService();
			}
		}
	}

	/**
	 * Stops waiting for the service and wakes up threads waiting in getService().
	 */
	private synchronized void doNotWaitForService() {
		// Every outcome path (not installed, bind refused, connected, failed, disconnected,
		// destroyed) ends here, so waiters wake early instead of sitting out the timeout.
		waitForConnection = false;
		Log.i(TAG, "Billing service resolution [billingServiceInstalled=" + this.billingServiceInstalled + ", billingServiceBindCalled=" + this.billingServiceBindCalled + ", billingServiceVersionSupported=" + this.billingServiceVersionSupported + ", billingService=" + this.billingService + "]");
		notifyAll();
	}

	public synchronized void onDestroy() {
		// unbind if bind was called
		Log.i(TAG, "Unbinding from billing service.");
		if (this.billingServiceBindCalled) {
			context.unbindService(this);
		}
		this.billingService = null;
		// in case wait called before bind was called
		doNotWaitForService();
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "Billing service connected.");
		this.billingService = IInAppBillingService.Stub.asInterface(service);
		final String packageName = context.getPackageName();
		try {
			Log.d(TAG, "Checking for in-app billing 3 support.");

			// check for in-app billing v3 support
			int response = billingService.isBillingSupported(3, packageName, BillingHelper.ITEM_TYPE_INAPP);
			if (response == BillingHelper.BILLING_RESPONSE_RESULT_OK) {
				Log.i(TAG, "In-app billing version 3 supported for " + packageName);
				billingServiceVersionSupported = true;
			} else {
				Log.e(TAG, "Error checking for billing v3 support. Response code=" + response);
				// Bound but unusable: clearing the reference makes getService() fail even though
				// the binding stays open.
				billingService = null;
				billingServiceVersionSupported = false;
			}
			doNotWaitForService();
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException while setting up in-app billing.", e);
			billingService = null;
			doNotWaitForService();
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		Log.d(TAG, "Billing service disconnected.");
		this.billingService = null;
		doNotWaitForService();
	}

	public synchronized IInAppBillingService getService() throws PurchaseException {
		if (!this.billingServiceInstalled) {
			AnalyticsHelper.logSubscriptionCanNotMakePayments();
			throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_INSTALLED);
		}
		if (waitForConnection) {
			try {
				Log.d(TAG, "Billing service not ready - waiting");
				// wait() releases this monitor, which lets the synchronized onServiceConnected
				// run. On timeout the flags are still unset, so the version check below fails.
				wait(10000); // max 10 seconds
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// This runs before the null check, so a timed-out or never-connected service is reported
		// as version not supported.
		if (!billingServiceVersionSupported) {
			AnalyticsHelper.logSubscriptionCanNotMakePayments();
			throw PurchaseException.of(eu.zenrelia.Error.BIILING_VERSION_NOT_SUPPORTED);
		}
		if (billingService == null) {
			AnalyticsHelper.logSubscriptionCanNotMakePayments();
			throw PurchaseException.of(eu.zenrelia.Error.BIILING_NOT_AVAILABLE);
		}
		Log.d(TAG, "Billing service ready");
		return billingService;
	}

}
