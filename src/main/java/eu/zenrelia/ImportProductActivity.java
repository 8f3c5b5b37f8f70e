/*
 * Handles an incoming link that carries storeId and key query parameters and applies the key to
 * the matching product. On first creation it resolves storeId to a product id and reads the
 * product's phase. Depending on the phase, it only reports the state, stores the key, or records
 * an external purchase, and shows the matching message. The id survives recreation through the
 * saved state, and the import button then closes this screen and opens the product in
 * MainActivity.
 */
package eu.zenrelia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.eternal.util.CalendarUtils;
import cz.eternal.util.StringUtils;

import eu.zenrelia.entity.ProductInfo;
import eu.zenrelia.enums.ProductPhase;
import eu.zenrelia.poi.ProductTO;
import eu.zenrelia.util.DB;
import eu.zenrelia.util.Products;

public class ImportProductActivity extends DialogOrActivity  {

	public static final String TAG = "ImportProductActivity";

    Button button;
    
    TextView line1;
    TextView line2;
    
    Long productGuid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_import);
		actionBar.setTitle("ZenreLia");

		// Giving the inner area a listener makes it clickable, so its taps reach onClick, where
		// only the outer wrapper and button ids trigger anything.
		wrapperInner.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.btnImport);
		button.setOnClickListener(this);
		
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		
		if (savedInstanceState == null) {
		    Intent intent = getIntent();
		    Uri data = intent.getData();
		    if (data != null) {
	            String storeId = data.getQueryParameter("storeId");
	            String key = data.getQueryParameter("key");
	            // Both parameters must be non-empty; otherwise nothing is loaded and productGuid
	            // stays null, so the button does nothing.
	            if (StringUtils.isAllNotEmpty(storeId, key)) {
	            	
	            	// A storeId with no matching product gives null, with the same result.
	            	productGuid = (Long) DB.mapProductIdsByStoreIds().get(storeId);
	            	if (productGuid!= null) {
	            		ProductInfo info = DB.loadProductInfo(productGuid);
	            		ProductTO prod = Products.createProductTO(productGuid);
	            		
	            		if (ProductPhase.is(info, ProductPhase.DOWNLOADED)) {
	            			line2.setText(getString(R.string.product_import_message1, prod.getDescription().getName()));
	            		}
	            		else if (ProductPhase.is(info, ProductPhase.PURCHASED)) {
		            		info.setPurchaseKey(key);
		            		DB.saveProductInfo(info);
		            		line2.setText(getString(R.string.product_import_message2, prod.getDescription().getName()));
	            		}
	            		else if (ProductPhase.is(info, ProductPhase.FORSALE)) {
		            		info.setPurchaseKey(key);
		            		info.setTransactionDate(CalendarUtils.now());
		            		info.setTransactionId("external");
		            		info.setPhase(ProductPhase.PURCHASED.getCode());
		            		
		            		DB.saveProductInfo(info);
		            		line2.setText(getString(R.string.product_import_message3, prod.getDescription().getName()));
	            		}
	            	}
	            }
            }
		} else {
			// Only the id is restored, so the phase checks and database writes do not run again
			// after recreation.
			productGuid = (Long) savedInstanceState.getSerializable("productGuid");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("productGuid", productGuid);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Lets the base class finish the activity on taps on the outer wrapper.
		super.onClick(v);
		if (v.getId() == R.id.btnImport) {
			if (productGuid!= null) {
				finish();
				startActivity(MainActivity.intentShowProduct(this, productGuid));				
			}
		}
	}	

}
