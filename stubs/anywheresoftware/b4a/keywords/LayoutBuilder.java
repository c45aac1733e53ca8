// Stand-in for the B4A layout loader: inflates a layout into its parent, then runs the layout's
// designer script (designerscripts.LS_<name>), whose AutoScale scales the views.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

public class LayoutBuilder {
	/** The reference phone screen, in dip. */
	private static final double REFERENCE_WIDTH = 320, REFERENCE_HEIGHT = 480;
	private static double scaleRate;

	public static class ViewWrapperAndAnchor {
		public final View view;

		public ViewWrapperAndAnchor(View view) {
			this.view = view;
		}
	}

	/** Inflates the layout into parent and runs its designer script with the views it holds. */
	public static LinkedHashMap<String, ViewWrapperAndAnchor> loadLayout(String name, ViewGroup parent) throws Exception {
		Context context = parent.getContext();
		// The layout comes from an Android XML layout resource looked up by name; the B4A
		// LayoutBuilder instead loads the layout file B4A's designer saves (a .bal file) from the
		// app's assets.
		View root = LayoutInflater.from(context).inflate(
				context.getResources().getIdentifier(name, "layout", context.getPackageName()), parent, false);
		parent.addView(root);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		addViews(root, views);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Class.forName(context.getPackageName() + ".designerscripts.LS_" + name)
				.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
				.invoke(null, views, dm.widthPixels, dm.heightPixels, dm.density);
		return views;
	}

	private static void addViews(View v, LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		if (v.getId() != View.NO_ID)
			views.put(v.getResources().getResourceEntryName(v.getId()), new ViewWrapperAndAnchor(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				addViews(((ViewGroup) v).getChildAt(i), views);
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/** Scales each view's position and size: 1 + rate * (screen diagonal / reference diagonal - 1). */
	public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		double diagonal = Math.hypot(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
		double factor = 1 + scaleRate * (diagonal / Math.hypot(REFERENCE_WIDTH, REFERENCE_HEIGHT) - 1);
		for (ViewWrapperAndAnchor w : views.values()) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) w.view.getLayoutParams();
			lp.leftMargin = (int) Math.round(lp.leftMargin * factor);
			lp.topMargin = (int) Math.round(lp.topMargin * factor);
			if (lp.width > 0)
				lp.width = (int) Math.round(lp.width * factor);
			if (lp.height > 0)
				lp.height = (int) Math.round(lp.height * factor);
			w.view.setLayoutParams(lp);
		}
	}
}
