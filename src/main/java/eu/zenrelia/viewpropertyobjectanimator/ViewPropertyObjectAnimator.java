package eu.zenrelia.viewpropertyobjectanimator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects target values of one view's properties and turns them into a single ObjectAnimator,
 * which, unlike view.animate(), can be played inside an AnimatorSet. Each property animates from
 * its value at start to the given target.
 */
public class ViewPropertyObjectAnimator {

	private final View view;
	private final List<PropertyValuesHolder> values = new ArrayList<>();

	private ViewPropertyObjectAnimator(View view) {
		this.view = view;
	}

	public static ViewPropertyObjectAnimator animate(View view) {
		return new ViewPropertyObjectAnimator(view);
	}

	public ViewPropertyObjectAnimator x(float x) {
		return add(View.X, x);
	}

	public ViewPropertyObjectAnimator y(float y) {
		return add(View.Y, y);
	}

	public ViewPropertyObjectAnimator alpha(float alpha) {
		return add(View.ALPHA, alpha);
	}

	/**
	 * Scales both axes to the same value.
	 */
	public ViewPropertyObjectAnimator scales(float scale) {
		add(View.SCALE_X, scale);
		return add(View.SCALE_Y, scale);
	}

	private ViewPropertyObjectAnimator add(Property<View, Float> property, float value) {
		values.add(PropertyValuesHolder.ofFloat(property, value));
		return this;
	}

	public ObjectAnimator get() {
		return ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[values.size()]));
	}

	public void start() {
		get().start();
	}
}
