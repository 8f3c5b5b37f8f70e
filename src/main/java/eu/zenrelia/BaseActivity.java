/*
 * Base for the app's screens: onCreate sets the content view, optionally dims behind the window
 * and binds the ActionBar, while onResume and onPause keep Error pointed at the resumed activity.
 */
package eu.zenrelia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends FragmentActivity {

	protected ActionBar actionBar;

	protected void onCreate(Bundle savedInstanceState, int contentView) {
		onCreate(savedInstanceState, contentView, false);
	}
	
	protected void onCreate(Bundle savedInstanceState, int contentView, boolean dim) 
	{
		super.onCreate(savedInstanceState);
		
		if (dim) {
		    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    this.getWindow().getAttributes().dimAmount = 0.6f;				
		}
		else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);			
		}
		
		// Must come before the ActionBar is created, because it looks up its views in this layout.
		setContentView(contentView);
		actionBar = new ActionBar(this);
	}

	public void onActionClicked(View view) {
		if (view.getId() == R.id.actionbar_logo) {
			finish();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// From here until onPause, Error reports are shown as dialogs on this activity.
		Error.registerHandler(this);
	}
	
	@Override
	public void onPause() 
	{
		Error.unregisterHandler(this);
		super.onPause();
	}

}
