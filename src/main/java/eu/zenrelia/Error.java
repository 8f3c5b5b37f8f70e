/*
 * Lists the user-facing errors, each tied to a string resource, and routes reports to the activity
 * that BaseActivity registers on resume. report with an Error shows a dialog on that activity,
 * picking an update dialog for the two billing setup cases and for the new-version importer case.
 * When no activity is registered, the error goes to the given Progress instead. The Exception
 * overloads turn a PurchaseException into its code and anything else into the general billing
 * error, and fromImporterException maps importer reasons onto these constants.
 */
package eu.zenrelia;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import cz.eternal.dialog.OneButtonDialog;

import eu.zenrelia.billing.Progress;
import eu.zenrelia.billing.PurchaseException;
import eu.zenrelia.dialog.ApplicationUpdateDialog;
import eu.zenrelia.dialog.GooglePlayUpdateDialog;

import org.taltevik.ImporterException;

/**
 * Error handler for displaying friendly user messages
 */
public enum Error {

	BIILING_GENERAL_ERROR(R.string.error_billing_general_error),
	BIILING_NOT_INSTALLED(R.string.error_billing_not_installed),
    BIILING_VERSION_NOT_SUPPORTED(R.string.error_billing_version_not_supported),
	BIILING_NOT_AVAILABLE(R.string.error_billing_not_available),
	BIILING_WRONG_RESPONSE(R.string.error_billing_wrong_response),
	BIILING_USER_CANCELLED(R.string.error_billing_user_cancelled),
    /**
     * Shares its message string with BIILING_WRONG_RESPONSE, so users see the same text for both.
     */
    BIILING_WRONG_JSON_FORMAT(R.string.error_billing_wrong_response),
	BIILING_WRONG_STOREID_FORMAT(R.string.error_billing_wrong_product_definition),
	BIILING_ITEM_UNAVAILABLE(R.string.error_billing_item_unavailable),
	BIILING_ITEM_ALREADY_OWNED(R.string.error_billing_item_already_owned),	
	BIILING_VERIFICATION_FAILURE(R.string.error_billing_verification_failre),	
	
	IMPORTER_GENERAL_ERROR(R.string.error_importer_general_error),
	IMPORTER_NEW_VERSION_REQUIRED(R.string.error_importer_new_version_required),
	IMPORTER_INTERNAL_SERVER_ERROR(R.string.error_importer_internal_server_error),
	IMPORTER_VALIDATION_FAILURE(R.string.error_importer_validation_failure),
	
	IMPORTER_UNAUTHORIZED(R.string.error_importer_unauthorized),
	IMPORTER_BUSY(R.string.error_importer_busy),
	IMPORTER_XML_ERROR(R.string.error_importer_xml_error),
	IMPORTER_STORAGE_ERROR(R.string.error_importer_storage_failure),
	IMPORTER_TIMEOUT(R.string.error_importer_timeout),
	NO_CONNECTION(R.string.error_no_connection),
	OFFLINE_MODE(R.string.error_offline_mode),
	
	TRACK_IMPORT_FILE_NOT_FOUND(R.string.error_trackImport_fileNotFound),
	
	PURCHASE_KEY_INVALID(R.string.error_purchase_key_invalid),
	PURCHASE_KEY_GENERAL(R.string.error_purchase_general),
	
	EMAIL_TRACK_EXPORT(R.string.error_track_export),
	TRACK_FILE_MISSING(R.string.error_track_missing_or_corrupting),
	TRACK_PERSIST(R.string.error_track_persist),
	TRACK_REVERT(R.string.error_track_revert),

	RECORDING_START_ERROR(R.string.error_recording_start),
	RECORDING_STOP_ERROR(R.string.error_recording_stop);

	private static final String TAG = Error.class.getSimpleName();

	private final int resourceId;

	private Error(int resourceId) {
		this.resourceId = resourceId;
	}
	
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * The one activity that currently receives dialogs; it is null between a pause and the next
	 * resume, and reports then fall back to the Progress.
	 */
	private static FragmentActivity activity;

	
	/**
	 * singleton register for current activity
	 * 
	 * @param activity
	 *            registering actvitiy
	 */
	public static synchronized void registerHandler(FragmentActivity activity) 
	{
		Log.d(TAG, "Registering activity " + activity.getClass().getSimpleName());
		Error.activity = activity;
	}

	/**
	 * singleton unregister for current activity
	 * 
	 * @param activity
	 *            unregistering actvitiy
	 */
	public static synchronized void unregisterHandler(FragmentActivity activity) 
	{
		Log.d(TAG, "Unregistering activity " + activity.getClass().getSimpleName());
		// Clears the field only if the caller is still the registered activity, so an unregister
		// from an older activity leaves a newer registration in place.
		if (Error.activity == activity) {
			Error.activity = null;
		}
	}

	public static void report(Error error) 
	{
		report(error, null);
	}
	
	public static void report(Exception exception) 
	{
		if (exception instanceof PurchaseException) {
			report(((PurchaseException) exception).getErrorCode(), null);
		}
		else {
			report(Error.BIILING_GENERAL_ERROR, null);
		}
	}
	
	public static void report(Exception exception, Progress progress) 
	{
		if (exception instanceof PurchaseException) {
			report(((PurchaseException) exception).getErrorCode(), progress);
		}
		else {
			report(Error.BIILING_GENERAL_ERROR, progress);
		}
	}

	/**
	 * shows reported message as dialog message
	 * 
	 * @param error
	 *            reported message
	 * @param progress
	 *            progress to mark as done
	 */
	public synchronized static void report(Error error, Progress progress) 
	{
		if (activity != null) {
			// The dialog shows the error itself, so the progress is closed here without one.
			if (progress != null) {
				progress.done();
			}
			if (error == Error.BIILING_VERSION_NOT_SUPPORTED) {
				GooglePlayUpdateDialog.showDialog(activity.getSupportFragmentManager(), error.getResourceId());
			}
			else if (error == Error.BIILING_NOT_INSTALLED) {
				GooglePlayUpdateDialog.showDialog(activity.getSupportFragmentManager(), error.getResourceId());
			} 
			else if (error == Error.IMPORTER_NEW_VERSION_REQUIRED){
				ApplicationUpdateDialog.show(activity.getSupportFragmentManager());
			}
			else {
				// show simple error report
				OneButtonDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.error_header), activity.getString(error.resourceId));
			}
			
		} 
		else 
		{
			// With no activity to show a dialog on, the error is handed to the progress; if
			// progress is also null, the report has no visible effect.
			if (progress != null) {
				progress.done(error);
			}
		}
	}
	
	public static void processException(Throwable exception, String desc)
	{
		// The message is logged on its own line when present, then desc with the full stack trace;
		// exception must be non-null because getMessage is called on it.
		if (exception.getMessage() != null) {
			Log.e(TAG, exception.getMessage());
		}
		Log.e(TAG, desc, exception);
		// Also sends the throwable to Crashlytics as a non-fatal report.
		Crashlytics.logException(exception);
	}

	public static Error fromImporterException(ImporterException e) 
	{
		// Any reason not matched below keeps this general importer error.
		Error result = Error.IMPORTER_GENERAL_ERROR;
		
		if (e.getReason() == ImporterException.Reason.APPLICATION_UPDATE_AVAILABLE) {
			result = Error.IMPORTER_NEW_VERSION_REQUIRED;
		}
		else if (e.getReason() == ImporterException.Reason.GENERAL_SERVER_ERROR) {
			result = Error.IMPORTER_INTERNAL_SERVER_ERROR;
		}
		else if (e.getReason() == ImporterException.Reason.PAYMENT_VALIDATION_FAILURE) {
			result = Error.IMPORTER_VALIDATION_FAILURE;
		}
		
		else if (e.getReason() == ImporterException.Reason.UNAUTHORIZED) {
			result = Error.IMPORTER_UNAUTHORIZED;
		}
		else if (e.getReason() == ImporterException.Reason.BUSY) {
			result = Error.IMPORTER_BUSY;
		}
		else if (e.getReason() == ImporterException.Reason.XML_PARSING_ERROR) {
			result = Error.IMPORTER_XML_ERROR;
		}
		else if (e.getReason() == ImporterException.Reason.NO_CONNECTION_AVAILABLE) {
			// Maps to the shared NO_CONNECTION constant rather than to an importer-specific one.
			result = Error.NO_CONNECTION;
		}
		else if (e.getReason() == ImporterException.Reason.DISK_WRITE_ERROR) {
			result = Error.IMPORTER_STORAGE_ERROR;
		}
		else if (e.getReason() == ImporterException.Reason.NO_SPACE_AVAILABLE) {
			// A disk write failure and a lack of space both show the same storage message.
			result = Error.IMPORTER_STORAGE_ERROR;
		}
		else if (e.getReason() == ImporterException.Reason.SOCKET_TIMEOUT_EXCEPTION) {
			result = Error.IMPORTER_TIMEOUT;
		}
		
		return result;
	}

}
