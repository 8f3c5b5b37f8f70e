/*
 * Binds the custom bar views inside an activity's layout and forwards their clicks. The
 * constructor looks up the bar, title, logo and optional action views by id, so the activity's
 * content view must already be set. The setters then change text, images and visibility. onClick
 * hands each tapped view to the host's onActionClicked when the host is a BaseActivity.
 */
package eu.zenrelia;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionBar implements View.OnClickListener
{
	private View actionBar;
	private Activity activity;
	private ImageButton imgLogo;
	private TextView txtTitle;
	private TextView txtAction1;
	private ImageView imgAction1;
	private ImageView imgAction2;

	public ActionBar(Activity activity) 
	{
		this.activity = activity;
		
		// bind properties
		actionBar = activity.findViewById(R.id.actionbar);
		txtTitle = (TextView) activity.findViewById(R.id.actionbar_txtTitle);
		imgLogo = (ImageButton) activity.findViewById(R.id.actionbar_logo);
		imgLogo.setOnClickListener(this);
		
		// text action controlls
		txtAction1 = (TextView) activity.findViewById(R.id.actionbar_action);
		// The text action and the two image actions may be missing from a layout, so each is
		// null-checked here and in every setter that touches it.
		if (txtAction1 != null) {
			txtAction1.setOnClickListener(this);
		}
		
		// image action controlls
		imgAction1 = (ImageView) activity.findViewById(R.id.actionbar_img1);
		if (imgAction1 != null) {
			imgAction1.setOnClickListener(this);
			// Image actions start hidden, and a screen must call enableAction1Img(true) to show
			// one.
			enableAction1Img(false);
		}
		imgAction2 = (ImageView) activity.findViewById(R.id.actionbar_img2);
		if (imgAction2 != null) {
			imgAction2.setOnClickListener(this);
			enableAction2Img(false);
		}
	}
	
	public void setTitle(int resourceId)
	{
		setTitle(activity.getString(resourceId));
	}

	public void setTitle(String s) 
	{
		// A title that contains "<", such as "<b>Map</b>", is parsed as HTML and shown bold; other
		// text, including null, is set as plain text.
		if (s != null && s.contains("<")) {	
			txtTitle.setText(Html.fromHtml(s));
        }
        else
        	txtTitle.setText(s);
	}
	
	public void enableImgLogo(boolean enabled)
	{
		if (imgLogo != null)
			imgLogo.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	public void setImgLogo(int res)
	{
		if (imgLogo != null)
			imgLogo.setImageResource(res);
	}
	
	public void enableAction1Img(boolean enabled)
	{
		if (imgAction1 != null)
			imgAction1.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	public void enableAction2Img(boolean enabled)
	{
		if (imgAction2 != null)
			imgAction2.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	public void enableAction1Text(boolean enabled)
	{
		if (txtAction1 != null)
			txtAction1.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	public void setAction1Img(int res)
	{
		if (imgAction1 != null)
			imgAction1.setImageResource(res);
	}
	
	public void setAction2Img(int res)
	{
		if (imgAction2 != null)
			imgAction2.setImageResource(res);
	}
	
	public void setAction1Text(String text)
	{
		if (txtAction1 != null)
			txtAction1.setText(text);
	}
	
	public void setAction1Text(int res)
	{
		if (txtAction1 != null)
			txtAction1.setText(res);
	}
	
	public void hide() {
		// GONE rather than INVISIBLE, so the bar also gives up its layout space.
		actionBar.setVisibility(View.GONE);
	}

	public void show() 
	{
		actionBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Clicks from a host that is not a BaseActivity are ignored.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).onActionClicked(v);
		}
	}
}
