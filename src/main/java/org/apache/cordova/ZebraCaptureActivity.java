/*
 * Barcode capture screen that sets the base class's preview, beep and back-button ids before its
 * own creation, taking them from the application's resourceMap when it exists and from bundled R
 * constants otherwise.
 */
package org.apache.cordova;

import android.os.Bundle;

import com.fenreren.tianyi.R;
import com.zendetro.jszx.GlobalApplication;
import com.zendetro.jszx.barcode.CaptureActivity;

public final class ZebraCaptureActivity extends CaptureActivity implements CaptureActivity.ContentViewInterface {

	private GlobalApplication phoneApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    phoneApp=(GlobalApplication) this.getApplicationContext();
		if(phoneApp.resourceMap!=null){
			surfaceviewid = phoneApp.resourceMap.get("preview_view");
	    soundid = phoneApp.resourceMap.get("beep");
	    txtBack=phoneApp.resourceMap.get("txtBack");
		}else{
		  surfaceviewid=R.id.preview_view;
		  soundid = R.raw.amqp;
		  txtBack=R.id.txtBack;
		}
	  // These fields and conViewInterface are assigned before super.onCreate is called.
	  conViewInterface=this;
    super.onCreate(savedInstanceState);
	}
	
  /**
   * Reached through ContentViewInterface; it chooses the layout and viewfinder id from the same
   * source as onCreate, since both test resourceMap for null.
   */
  public void setContentView(){
  	if(phoneApp.resourceMap!=null){
  	this.setContentView(phoneApp.resourceMap.get("code_main"));
  	viewfinder_view=phoneApp.resourceMap.get("viewfinder_view");
  	}else{
    this.setContentView(R.layout.app_download_notification);
    viewfinder_view = R.id.viewfinder_view;
  	}
  }
}
