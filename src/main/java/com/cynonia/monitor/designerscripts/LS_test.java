/*
 * Sets the layout builder's scale rate to 0.3, then scales every view in the supplied map.
 */
package com.cynonia.monitor.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

@SuppressWarnings("all")
public class LS_test 
{
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) 
	{
		// Set before scaleAll so that call scales with this 0.3 rate.
		LayoutBuilder.setScaleRate(0.3);
		LayoutBuilder.scaleAll(views);
	}
}
