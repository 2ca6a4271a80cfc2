/*
 * Runs as a bound service that holds the floating player view for LivePlugin. Each onBind returns
 * a new MyBinder whose createFloatView inflates service_player and builds a MyFloatView only when
 * none exists, and whose destroyFloatView tears it down so the next create builds afresh. The view
 * fields are the only state, and START_STICKY is returned if the service is started.
 */
package cordova.plugins.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

public class MediaPlaybackService extends Service
    {

        private static final String TAG = "MediaPlaybackService";

        /**
         * fView being non-null marks an existing view; createView does nothing while it is set, so
         * a repeated connect adds no second view.
         */
        MyFloatView sFloatView;
        public ViewGroup fView;

        @Override
        public void onCreate() {
            LOG.d(TAG, "onCreate");
        }

        private void createView(MyFloatView.NotiNeedRestarLive restartInter,String url,Boolean islive,Context context) {
            LOG.i(TAG, "createView,fView:" + fView);
            if (fView == null) {
                fView = (ViewGroup) View.inflate(context, R.layout.service_player, null);
                sFloatView = new MyFloatView(fView, restartInter,url,islive);
                sFloatView.bindViewListener();
                sFloatView.showLayoutView();
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            LOG.i(TAG, "onBind called.");
            return new MyBinder();
        }

        public class MyBinder extends Binder {
            /**
             * A plain method call on the service object, running on the caller's thread.
             */
            public void createFloatView(MyFloatView.NotiNeedRestarLive restartInter, String url, Boolean islive, Context context) {
                MediaPlaybackService.this.createView(restartInter, url, islive, context);
            }
            public void destroyFloatView() {
               // onExit runs only when a view exists; both fields are then cleared so createView
               // will inflate a new one.
               if(sFloatView != null) {
                   sFloatView.onExit();
              }
                fView = null;
                sFloatView = null;
            }
        }

        @Override
        public boolean onUnbind(Intent intent) {
            LOG.i(TAG, "onUnbind called.");
            return super.onUnbind(intent);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null) {
                String action = intent.getAction();
            }
            // START_STICKY asks the system to recreate the service after it is killed.
            return Service.START_STICKY;
        }

        @Override
        public void onDestroy() {
            LOG.i(TAG, "onDestroy");
        }
}
