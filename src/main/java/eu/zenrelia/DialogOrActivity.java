/*
 * Screen that can also appear as a dialog: it always dims what lies behind it, swaps the logo for
 * a clear icon when shown as a dialog, and finishes when the outer wrapper or the area outside the
 * window is tapped.
 */
package eu.zenrelia;

import android.os.Bundle;
import android.view.View;

import eu.zenrelia.util.AppUtil;

public abstract class DialogOrActivity extends BaseActivity implements View.OnClickListener {

	protected View wrapperOutter;
	protected View wrapperInner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState, int contentView) 
	{
		super.onCreate(savedInstanceState, contentView, true);
		
		if (AppUtil.isActivityAsDialog(this)) {
	        actionBar.setImgLogo(R.drawable.toolbar_clear);
    	}
		
		wrapperOutter = findViewById(R.id.wrapperOutter);
		wrapperOutter.setOnClickListener(this);
		wrapperInner = findViewById(R.id.wrapperInner);
		
		setFinishOnTouchOutside(true);
	}

 
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.wrapperOutter) {
			finish();
        }
		
	}
}
