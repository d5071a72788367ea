/*
 * Reads the game id and key from the manifest meta-data and starts the DraroRex SDK with them when
 * the process's Application is created, which Android does before any activity's onCreate. Lookup
 * failures fall back to 0 or an empty string instead of stopping startup.
 */
package com.game.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorratra.sdk.DraroRex;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        int gameId = getBundleGameID();
        String gameKey = getBundleGameKey();//获取到的GameKey
        Log.i("TAG", "gameId=" + gameId);
        DraroRex.getInstance().initWithApplication(this, gameId, gameKey);
    }

    /* 从meta-data获取GameID */
    public int getBundleGameID() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // A missing "game_id" key gives 0 from getInt, and absent meta-data throws and is
            // caught, so the id is 0 in both cases.
            return appInfo.metaData.getInt("game_id");
        } catch (Exception e) {
            return 0;
        }
    }

    //从meta-data获取GameKey
    public String getBundleGameKey() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // Unlike the id, a missing "game_key" with other meta-data present returns null here,
            // not "".
            return appInfo.metaData.getString("game_key");
        } catch (Exception e) {
            return "";
        }
    }
}
