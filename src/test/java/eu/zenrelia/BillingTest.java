/*
 * Runs the purchase flows on a device with no store installed, against replacement servers started
 * once for the class. Guide and premium purchases and purchase recovery must end in the no-store
 * error or an unchanged for-sale phase, while a purchase link with a key the content server issued
 * can still download the guide on sale. Paid premium is set straight in the database, and download
 * progress is held by a socket that accepts a request and never answers. Helpers build the link
 * intent, resolve it as Android would and follow it into the guide's page.
 */
package eu.zenrelia;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.Preference;
import android.widget.TextView;

import cz.eternal.util.CalendarUtils;

import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.toolbar.GuidePage;
import eu.zenrelia.toolbar.GuidesPage;
import eu.zenrelia.util.DB;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.taltevik.StorageHelper;

import replacementserver.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a guide or premium, recovering purchases, the purchase link, the premium state and the
 * purchase progress. No store is installed here, so every purchase answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Product id of the guide on sale, the product the purchase link in download stores its key
	 * on.
	 */
	static final long FOR_SALE = 20L;

	@BeforeClass
	public static void servers() throws Exception {
		// Starts the replacement servers once for all tests; downloadProgressShowsOnGuidePage
		// calls it again to restore the content server it stopped.
		TestApp.servers();
	}

	@Test
	public void buyGuideAnswersNoStore() throws Exception {
		MainActivity main = TestApp.launch();
		// Row 2 of the guides list is a guide on sale, so its caption offers a purchase.
		GuidePage guide = GuidesTest.openGuide(main, (GuidesPage) TestApp.page(main, R.id.drawerGuides), 2);
		assertEquals(main.getString(R.string.purchase_purchase), GuidesTest.caption(guide).getText().toString());
		GuidesTest.caption(guide).performClick();
		// Without a store the purchase shows the not-installed error, and the product stays for
		// sale.
		TestApp.waitFor(() -> TestApp.dialogTexts().contains(main.getString(R.string.error_billing_not_installed)));
		assertTrue(ProductPhase.is(DB.loadProductInfo(FOR_SALE), ProductPhase.FORSALE));
	}

	@Test
	public void buyPremiumStaysUnpaid() throws Exception {
		ActivityController<SettingsActivity> settings = TestApp.settings(TestApp.launch());
		TestApp.preference(settings.get(), R.string.settings_key_subscription, true);
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused, as when the premium screen covers it, before that screen is built
		// from the recorded intent.
		settings.pause();
		PurchasePremiumActivity premium = Robolectric.buildActivity(PurchasePremiumActivity.class, intent).setup().get();
		premium.findViewById(R.id.btnPurchasePremium).performClick();
		// no store: the purchase ends unpaid; this screen shows no error (it is no FragmentActivity)
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// With no dialog to wait for, the test waits until the AsyncTask pool has no running or
		// queued task, so the purchase attempt is over before the title and phase are checked.
		TestApp.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		assertEquals(premium.getString(R.string.settings_to_purchase_title), ((TextView) premium.findViewById(R.id.txtTitle)).getText().toString());
		assertTrue(ProductPhase.is(DB.loadPremiumProductInfo(), ProductPhase.FORSALE));
	}

	@Test
	public void recoverPurchasesAnswersNoStore() throws Exception {
		SettingsActivity settings = TestApp.settings(TestApp.launch()).get();
		Preference recovery = TestApp.preference(settings, R.string.settings_key_recovery, true);
		// The recovery is confirmed and its service work run; the test then waits for both the
		// no-store error and the summary back at its idle text.
		TestApp.yes();
		TestApp.runService();
		TestApp.waitFor(() -> TestApp.dialogTexts().contains(settings.getString(R.string.error_billing_not_installed)));
		TestApp.waitFor(() -> settings.getString(R.string.settings_purchase_recovery_summary_idle).equals(recovery.getSummary().toString()));
	}

	@Test
	public void purchaseLinkUnlocksAKnownGuideThatDownloadsOnlyWithAKeyTheServerIssued() throws Exception {
		ImportProductActivity unknown = link("unknown", "K-1");
		// An unknown store id leaves the second line empty, and the import button starts nothing.
		assertEquals("", ((TextView) unknown.findViewById(R.id.line2)).getText().toString());
		unknown.findViewById(R.id.btnImport).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());

		// a made-up key: the content server refuses the download
		download("K-1");
		// The key was stored on import, but the content server refuses the download; the key is
		// then cleared and the guide stays for sale.
		TestApp.waitFor(() -> TestApp.dialogTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.error_purchase_key_invalid)));
		assertNull(DB.loadProductInfo(FOR_SALE).getPurchaseKey());
		assertTrue(ProductPhase.is(DB.loadProductInfo(FOR_SALE), ProductPhase.FORSALE));

		// a key the server issued (content/keys.properties): the guide comes with its track and POIs
		GuidePage guide = download("RVC-5821-KQ7T");
		TestApp.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.purchase_downloaded).equals(GuidesTest.caption(guide).getText().toString()));
		// Page 1103 comes with the downloaded guide; its GPX file must exist in storage and the
		// guide must list 3 POIs.
		assertTrue(StorageHelper.getInstance().findFile(GuidesTest.rwPage(1103L).getGpxPath()).isFile());
		assertTrue(TestApp.texts(guide).contains(RuntimeEnvironment.getApplication().getString(R.string.product_poi_count_rw, 3)));
	}

	@Test
	public void paidPremiumShowsItsEndInSettingsAndOnItsScreen() throws Exception {
		MainActivity main = TestApp.launch();
		// only a test can make a purchase paid
		ProductInfo premium = DB.loadPremiumProductInfo();
		// Marks premium as purchased now; the expected summary is that date one year later,
		// formatted day.month.year.
		premium.setPhase(ProductPhase.PURCHASED.getCode());
		premium.setTransactionDate(new Date());
		DB.saveProductInfo(premium);
		String until = main.getString(R.string.settings_purchase_subscription_premium,
				new SimpleDateFormat("dd.MM.yyyy").format(CalendarUtils.shiftYears(new Date(), 1)));

		SettingsActivity settings = TestApp.settings(main).get();
		assertEquals(until, TestApp.preference(settings, R.string.settings_key_subscription, true).getSummary().toString());
		PurchasePremiumActivity screen = Robolectric.buildActivity(PurchasePremiumActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The premium screen shows the same end date on its button.
		assertEquals(until, ((TextView) screen.findViewById(R.id.btnPurchasePremium)).getText().toString());
	}

	@Test
	public void downloadProgressShowsOnGuidePage() throws Exception {
		MainActivity main = TestApp.launch();
		GuidePage guide = GuidesTest.openGuide(main, (GuidesPage) TestApp.page(main, R.id.drawerGuides), 0);
		ReplacementServers.stop(ReplacementServers.CONTENT);
		// a server that takes the request and never answers keeps the download waiting; dropping it fails the download
		try (ServerSocket silent = new ServerSocket(ReplacementServers.CONTENT, 10, InetAddress.getByName("127.0.0.1"))) {
			// Bounds accept to 20 seconds, so the test fails rather than hangs if no request
			// comes.
			silent.setSoTimeout(20000);
			GuidesTest.caption(guide).performClick();
			TestApp.runService();
			// While the request is held open, the caption shows the waiting text.
			TestApp.waitFor(() -> main.getString(R.string.purchase_waiting_for_downloading).equals(GuidesTest.caption(guide).getText().toString()));
			silent.accept().close();
			// Closing the accepted connection fails the download, and the caption returns to the
			// download offer.
			TestApp.waitFor(() -> main.getString(R.string.purchase_download, "2").equals(GuidesTest.caption(guide).getText().toString()));
		} finally {
			// Try-with-resources has closed the socket before this runs, so the replacement
			// content server can take its port again.
			servers();
		}
	}

	/** Opens the purchase link for storeId as Android resolves it. */
	private static ImportProductActivity link(String storeId, String key) {
		// The store id and key travel as query parameters of the link.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://custom.zenrelia.example/import?storeId=" + storeId + "&key=" + key));
		// Resolving through the package manager means the link reaches ImportProductActivity only
		// if the app declares it for this URL.
		link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
		return Robolectric.buildActivity(ImportProductActivity.class, link).setup().get();
	}

	/** Imports the guide on sale by its purchase link with key and starts its download from the guide's page. */
	private static GuidePage download(String key) throws Exception {
		ImportProductActivity known = link("eu.zenrelia.guides.river_valley_cycling", key);
		// A known store id shows the third import message and saves the key on the product before
		// any download.
		assertEquals(known.getString(R.string.product_import_message3), ((TextView) known.findViewById(R.id.line2)).getText().toString());
		assertEquals(key, DB.loadProductInfo(FOR_SALE).getPurchaseKey());
		known.findViewById(R.id.btnImport).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(known).getNextStartedActivity()).setup().get();
		GuidePage guide = (GuidePage) TestApp.toolbar(main).getActivePage();
		// The import starts the main screen on the guide's page; its rows load asynchronously, so
		// the caption is looked up only once some exist.
		TestApp.waitFor(() -> guide.adapter.getCount() > 0);
		GuidesTest.caption(guide).performClick();
		TestApp.runService();
		return guide;
	}
}
