/*
 * Viewfinder view that replaces its mask, result, frame, laser and result-point colors, resolving
 * each from color resource ids in the application's resourceMap when it exists and from R.color
 * otherwise.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.fenreren.tianyi.R;
import com.zendetro.jszx.GlobalApplication;
import com.zendetro.jszx.barcode.view.ViewfinderView;

public class ZebraScanViewer extends ViewfinderView{
	
	private GlobalApplication phoneApp;
	
	public ZebraScanViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		phoneApp=(GlobalApplication) context.getApplicationContext();
     // Assigning after super(context, attrs) overwrites any colors the base constructor set; map
     // entries hold resource ids, not colors, so each one goes through getColor.
     if(phoneApp.resourceMap!=null){
       Resources resources = getResources();
       maskColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_mask"));
       resultColor = resources.getColor(phoneApp.resourceMap.get("result_view"));
       frameColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_frame"));
       laserColor = resources.getColor(phoneApp.resourceMap.get("viewfinder_laser"));
       resultPointColor = resources.getColor(phoneApp.resourceMap.get("possible_result_points"));
     }else{
    	 Resources resources = getResources();
    	 maskColor = resources.getColor(R.color.viewfinder_mask);
    	 resultColor = resources.getColor(R.color.result_view);
    	 frameColor = resources.getColor(R.color.viewfinder_frame);
    	 laserColor = resources.getColor(R.color.viewfinder_laser);
    	 resultPointColor = resources.getColor(R.color.possible_result_points);
     }
	}

}
