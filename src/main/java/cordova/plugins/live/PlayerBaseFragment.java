/*
 * A base fragment whose player UI hooks (replay, buffering tip, view update, error and completion
 * display) are all empty, for subclasses to override.
 */
package cordova.plugins.live;

import android.app.Fragment;

public class PlayerBaseFragment extends Fragment {


    public void reViewToPlay()
    {
    }
    // ///////////////////////////////////////////////////// 基本窗口操作
    public void show_buffering_ui(boolean bShowTip)
    {

    }
    public void prepareUpdateView(boolean isBuffering)
    {

    }
    /**
     * 错误显示
     */
    public void report_error(String err,boolean bshowNet){

    }
    public void onComplete(boolean bshow)
    {


    }


}
