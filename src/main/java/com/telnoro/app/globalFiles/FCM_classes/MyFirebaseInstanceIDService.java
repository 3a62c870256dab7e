/*
 * Saves each newly issued Firebase registration token in the private preferences
 * "com.wall_deviceid" under "Device_Id" and in Globally.registrationId, so other code can read the
 * current device id. A null token leaves both the stored value and the global unchanged.
 */
package com.telnoro.app.globalFiles.FCM_classes;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telnoro.app.globalFiles.Globally;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Holds the token from the latest onTokenRefresh call on this service instance.
     */
    String refreshedToken;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
         refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Logging that a token arrived, without its value
        Log.e(">>>>>>>>>>>>>", "Refreshed token received: " + (refreshedToken != null));

        if(refreshedToken!=null){

            SharedPreferences pref = getApplicationContext().getSharedPreferences("com.wall_deviceid", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();


            edit.putString("Device_Id",refreshedToken);
            // commit writes synchronously, so the token is on disk before the global is set.
            edit.commit();

            Globally.registrationId=refreshedToken;
            Log.e("DEvice id fcm", "Device id stored");
        }

        Log.d(TAG, "Refreshed token received: " + (refreshedToken != null));
    }



    private void sendRegistrationToServer(String refreshedToken) {
    }
}
