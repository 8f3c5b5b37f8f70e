/*
 * Shows the premium subscription offer and, once bought, the subscription end date. The state
 * shown is read from the stored premium product info on creation and again each time the
 * premium-change listener fires; the listener is registered in onCreate and removed in onDestroy.
 * The button starts buying a fixed product only when the service is not yet purchased, otherwise
 * it just logs an analytics event.
 */
package eu.zenrelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.eternal.util.CalendarUtils;

import eu.zenrelia.billing.PurchaseService;
import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.listener.Listeners;
import eu.zenrelia.util.AnalyticsHelper;
import eu.zenrelia.util.AppUtil;
import eu.zenrelia.util.DB;

import java.util.Date;

public final class PurchasePremiumActivity extends Activity implements View.OnClickListener, Listeners.PremiumAccountChangeListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_premium);

		ProductInfo subscriptionProduct = DB.loadPremiumProductInfo();

        button = (Button) findViewById(R.id.btnPurchasePremium);
        button.setOnClickListener(this);
        // The price comes from the stored product info, which must not be null here.
        button.setText(getString(R.string.premium_button, subscriptionProduct.getPrice()));

        image = (ImageView) findViewById(R.id.introImage);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        Listeners.addPremiumAccountChangeListeners(this);
        updatePremiumAccountState();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    	if (v.getId() == R.id.btnPurchasePremium) {
    		// The purchase state is read again on each click, so a purchase finished since
    		// creation is taken into account.
    		if (AppUtil.isPremiumServicePurchased(DB.loadPremiumProductInfo())) {
    			AnalyticsHelper.logSubscriptionAlreadyPurchased();
    		} else {
    			AnalyticsHelper.logSubscriptionStartPurchasing();
    			PurchaseService.buyProduct(this, "eu.zenrelia.guides.one_year_remove_ads_1_1");
    		}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   	// Request code 10001 is treated as the purchase flow; a cancel result is logged with the
	   	// product id before the result is passed on.
	   	if (10001 == requestCode) {
	   		if (resultCode == Activity.RESULT_CANCELED) {
	   			AnalyticsHelper.logSubscriptionPurchasingCanceled("eu.zenrelia.guides.one_year_remove_ads_1_1");
	   		}
	   	}

		// PurchaseService gets the result first; super runs only when it reports the result as not
		// handled.
		if (!PurchaseService.onBuyProductActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPremiumAccountChanged() {
      	updatePremiumAccountState();
    }

    private void updatePremiumAccountState() {
		ProductInfo purchase = DB.loadPremiumProductInfo();

    	// Purchased shows the end date as day.month.year, for example 05.03.2025; otherwise the
    	// price and the offer texts are shown.
    	if (AppUtil.isPremiumServicePurchased((purchase))) {
    		Date end = AppUtil.getPremiumServiceEnd(purchase);
    		button.setText(getString(R.string.settings_purchase_subscription_premium, CalendarUtils.format(end, "dd.MM.yyyy")));
       		image.setImageResource(R.drawable.premium_phone);
       		txtTitle.setText(getString(R.string.settings_purchased_title));
       		txtDescription.setText(getString(R.string.settings_purchased_desc));
    	} else {
    		button.setText(getString(R.string.premium_button, purchase.getPrice()));
       		image.setImageResource(R.drawable.premium_shopping_cart);
       		txtTitle.setText(getString(R.string.settings_to_purchase_title));
       		txtDescription.setText(getString(R.string.settings_to_purchase_desc));
    	}
    }

    Button button;

    ImageView image;

    TextView txtTitle;
    TextView txtDescription;

    @Override
    public void onDestroy() {
        // Removing the listener stops callbacks from reaching views of a destroyed activity.
        Listeners.removePremiumAccountChangeListeners(this);
        super.onDestroy();
    }

    public static Intent intent(Context context) {
    	return new Intent(context, PurchasePremiumActivity.class);
    }
}
