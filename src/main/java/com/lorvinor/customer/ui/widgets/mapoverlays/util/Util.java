/*
 * Helpers for overlay drawing: converts dp to pixels from the display density, and builds Paths
 * joining two screen points either straight or along a bowed cubic curve.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays.util;

import android.content.Context;
import android.graphics.Path;
import android.util.DisplayMetrics;

public class Util {
	
	public static float dpToPx(float dp, Context context){
        // Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 480 dpi screen gives 30
        // px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
	
	public static Path createCurvedPath(int sx, int sy, int ex, int ey) {
		Path path = new Path();
		
		// Midpoint of start and end
		int mx = ((ex - sx) / 2) + sx;
		int my = ((ey - sy) / 2) + sy;
		
		int deltaX, deltaY;
		
		// The direction is taken from whichever end has the smaller x, so the bulge lands on the
		// same side in either order. From (0,0) to (100,0) or back, the vector is (50,0) and the
		// angle 0 becomes -90 degrees. With tanLength 40, the control point is (50,-40).
		if (ex > sx) {
			deltaX = mx - sx;
			deltaY = my - sy;
		}
		else {
			deltaX = mx - ex;
			deltaY = my - ey;
		}
			
		double tanLength = 0.4 * Math.sqrt(Math.pow(sx - ex, 2) + Math.pow(sy - ey, 2));	
		
		double angle = Math.atan2(deltaY, deltaX) * (180 / Math.PI);
		angle = Math.toRadians(angle - 90);		
		
		float tx = (float) (mx + tanLength * Math.cos(angle));
		float ty = (float) (my + tanLength * Math.sin(angle));
		
		path.moveTo(sx, sy);
		
		// Draw bezier curve using cubicTo
		path.cubicTo(sx, sy, tx, ty, ex, ey);
		
		return path;
	}
	
	public static Path createLinePath(int sx, int sy, int ex, int ey) {
		Path path = new Path();
		path.moveTo(sx, sy);
		path.lineTo(ex, ey);
		
		return path;
	}
}
