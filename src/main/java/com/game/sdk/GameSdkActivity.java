/*
 * Connects a web game in the inherited webView to the DraroRex SDK. onCreate initializes the SDK
 * and registers one callback that turns SDK result codes into toasts, page reloads or a login call
 * into the page through webFace. pay and savePlayerInfo parse JSON strings and forward their
 * fields to the SDK, and login and pay post their SDK calls to the UI thread. Login and payment
 * outcomes come back only through that callback, not through return values.
 */
package com.game.sdk;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorratra.sdk.DraroRex;
import com.dorratra.sdk.common.ToastUtil;
import com.dorratra.sdk.listener.DraroRexCallBack;
import com.dorratra.sdk.model.PaymentData;
import com.dorratra.sdk.model.XStatInfo;
import com.bing.lin.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Bridges the web page to DraroRex. instance is set in onCreate, so the overrides below rely on
 * onCreate having run first.
 */
public class GameSdkActivity extends MainActivity {
    /**
     * Set in onCreate and read by the callback and the overrides; being static, it holds the most
     * recently created activity.
     */
    static GameSdkActivity instance;
    static String jslogintime = "";
    static String jssign = "";
    static String jsusername = "";
    static String TAG = "GameSdkActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any callback or override dereferences instance.
        instance = this;

        DraroRex.getInstance().init(this);

        // One callback handles every SDK result; codes not matched below are only logged.
        DraroRex.getInstance().registerGlobalCallBack(new DraroRexCallBack() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "sdk回调: " + "code=" + code + ", msg=" + msg);
                // 80000 shows an init-success toast, and 2000 and 2001 show payment success and
                // failure toasts.
                if (code == 80000) {
                    ToastUtil.show(instance, "初始化成功");
                } else if (code == 6000) { //用户退出登录
                    Toast toast = Toast.makeText(GameSdkActivity.this.getApplication(), "用户退出登录", Toast.LENGTH_LONG);
                    toast.show();
                    GameSdkActivity.this.webView.reload();
                } else if (code == 7000) {
                    // Same steps as switchAccount: the string goes to webFace.showToast, then the
                    // page reloads.
                    instance.webFace.showToast("sdkBackSwitchAccount");
                    GameSdkActivity.this.webView.reload();
                } else if (code == 10000) {
                    //登陆成功
                    try {
                        int uId = DraroRex.getInstance().getUid();
                        String account = DraroRex.getInstance().getToken();
                        // The page receives uid, token and a trailing 0 joined by '#', for example
                        // "1024#abc#0"; an exception anywhere in this block is printed and nothing
                        // else is done.
                        String info = uId + "#" + account + "#" + "0";
                        Log.d(TAG, "sdk登录回调，登录成功: " + "uId=" + uId);
                        instance.webFace.callJs("login", info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == 2000) {
                    ToastUtil.show(instance, "支付成功");
                } else if (code == 2001) {
                    ToastUtil.show(instance, "支付失败");
                }

            }
        });

    }

    @Override
    public void initSDK() {
        // Does not call the SDK, since init already ran in onCreate; it only hands "sdkBackInit"
        // to webFace.showToast.
        instance.webFace.showToast("sdkBackInit");
    }


    @Override
    public void login() {

        Log.i(TAG, "调用登陆接口");
        // The SDK call runs later on the UI thread; the login result reaches the page through the
        // code 10000 branch of the callback.
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    DraroRex.getInstance().login();//登录接口就调用这一行代码

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void pay(final String info) {
        Log.e("TAG", info);
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // All seven keys are required; a missing one throws a JSONException, which is
                    // caught, and nothing is paid. So is money that is no number or a level that
                    // is no int.
                    JSONObject object = new JSONObject(info);
                    String props_name = object.getString("prop_name"); //"6", "元宝"
                    String order_number = object.getString("orderno"); //"21212121212"
                    String money = object.getString("money"); //"1"
                    String userId = object.getString("userId");
                    String name = object.getString("name");
                    String level = object.getString("level");
                    String serverId = object.getString("serverId");
                    // Converts money at 7 to 100. Example: money "1" gives 100/7 = 14.28, floored
                    // to 14.0, so the price string is "14.0". Computed exactly, so "4.2" gives 60.0.
                    double price = new BigDecimal(money).multiply(BigDecimal.valueOf(100))
                            .divide(BigDecimal.valueOf(7), 0, RoundingMode.FLOOR).doubleValue();

                    //进入需要支付的环节了
                    String goodsName = props_name;
                    // The order number becomes the serial, and the prop name fills the goods name,
                    // description and extra fields alike.
                    String serial = order_number;
                    String description = props_name;
                    String goodsExtra = props_name;
                    // price is already whole, so floor changes nothing and the text ends in ".0",
                    // as in "14.0"; amounts of ten million or more print in exponent form such as
                    // "1.0E7".
                    String toBagalCoinPrice=String.valueOf(Math.floor(price));
                    Log.i("TAG", "转化后price: " + toBagalCoinPrice);
                    PaymentData paymentData = new PaymentData(
                            serial,
                            toBagalCoinPrice,//按 7：100 换算
                            goodsName,
                            description,
                            goodsExtra,
                            "",
                            ""
                    );

                    Log.i(TAG, "userId: " + userId);
                    // serverId doubles as the server name, userId is sent as the role id, and VIP
                    // level 1 and balance "10" are fixed values.
                    XStatInfo statInfo = new XStatInfo();
                    statInfo.setServerId(serverId);
                    statInfo.setServerName(serverId);
                    statInfo.setRoleId(userId);
                    statInfo.setRoleName(name);
                    statInfo.setRoleLvl(Integer.parseInt(level));
                    statInfo.setVipLvl(1);
                    statInfo.setRoleBalance("10");
                    // Success or failure comes back as code 2000 or 2001 in the global callback.
                    DraroRex.getInstance().pay(paymentData, statInfo);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void switchAccount() {
        // Runs on the calling thread, unlike login and pay, and reloads the page at once.
        instance.webFace.showToast("sdkBackSwitchAccount");
        webView.reload();
    }

    @Override
    protected void onStop() {
        Log.i("aaa", "onstop");
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void savePlayerInfo(String player) {
        try {
            JSONObject object = new JSONObject(player);
            int dataType = object.getInt("dataType"); //dataType=0 角色创建, dataType=1 role_login 角色进入游戏, dataType=2 role_levelup 角色升级
            String server_id = object.getString("server_id"); //"1"
            String server_name = object.getString("server_name"); //"哪吒"
            String user_id = object.getString("role_id"); //7,"100000"
            String user_name = object.getString("role_name"); //"test1"
            // Level must be an integer string; anything else throws NumberFormatException at
            // parseInt below, and no data is sent.
            String level = object.getString("role_level");
            // Built only for the log line below; the SDK receives extraData instead.
            String playerInfo = "serverId:" + server_id + "," + "serverName:" + server_name + "," + "userId:" + user_id + "," + "nickName:" + user_name + "," + "level:" + level;
            Log.i("tga", "xj 上传用户数据:" + playerInfo);
            XStatInfo extraData = new XStatInfo();
            extraData.setRoleId(user_id);
            extraData.setRoleName(user_name);
            extraData.setRoleLvl(Integer.parseInt(level));
            extraData.setServerName(server_name);
            extraData.setServerId(server_id);
            extraData.setRoleBalance("10");
            //上传用户数据接口
            if (dataType == 0) {
                DraroRex.getInstance().createRole(extraData);
            } else if (dataType == 1) {
                DraroRex.getInstance().enterGame(extraData);
            } else if (dataType == 2) {
                DraroRex.getInstance().levelUp(extraData);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Sits after the try, so the raw input is logged whether or not parsing succeeded.
        Log.i("TAG", "savePlayerInfo:" + player);

    }

    /**
     * Stores the three values in the private "userinfo" preferences; commit writes synchronously
     * before returning.
     */
    private void saveSp(String id, String sign, String loginTime) {
        SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("jsusername", id);
        editor.putString("jssign", sign);
        editor.putString("jslogintime", loginTime);
        editor.commit();
    }

}
