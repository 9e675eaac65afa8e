/*
 * Works out a driver's authentication level from the identity and vehicle-licence review states
 * and decides whether both have passed. A state counts as passed when it is authenticated or
 * expired. The level is the number of passed states, from 0 to 2. The all-passed check prefers the
 * driver info held by the application and falls back to states cached in shared preferences.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication;

import android.content.Context;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;

public class AuthUtil {

    /**
     * 获取认证等级 
     * @param identitystate     身份认证状态  0:未认证  1:已申请   2：已认证    3：过期
     * @param vehiclelicstate   行驶证状态   0:未认证  1:已申请   2：已认证    3：过期
     */
    public static int getCertificateLevel(int identitystate, int vehiclelicstate) {
        // Example: identity 2 and vehicle 3 give level 2; identity 1 and vehicle 2 give level 1.
        int certificateLevel = 0;
        // 判断身份认证状态
        if (hasAuthPass(identitystate)) {
            certificateLevel++;
        }
        // 判断车辆认证状态
        if (hasAuthPass(vehiclelicstate)) {
            certificateLevel++;
        }
        return certificateLevel;
    }

    /**
     * 判断认证是否通过
     * @param authState  0:未认证  1:已申请   2：已认证    3：过期
     */
    public static boolean hasAuthPass(int authState) {
        return ((authState == AuthConst.STATUS_AUTHENTICATED) || (authState == AuthConst.STATUS_OVERDUE));
    }
    
    
    /**
     * 判断 证件是否认证通过
     */
    public static boolean hasAllAuthPass(Context context) {
        try {
            SJYZApp application = (SJYZApp) context.getApplicationContext();
            boolean isAuth = false;
            SharedPrefsUtils sharedPrefs = application.getSharedPrefs();
            //用户信息未获取到
            if (application.getDriverInfo() == null) {
                //从本地获取 身份认证状态 和 行驶证认证状态
                String identityStr = sharedPrefs.getValuesByKey("identityState");
                String lisStr = sharedPrefs.getValuesByKey("vehiclelicState");
                // A missing or non-numeric stored value fails to parse and stays 0, the
                // not-yet-authenticated state.
                int identityState = 0;
                try {
                    identityState = Integer.parseInt(identityStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int vehiclelicState = 0;
                try {
                    vehiclelicState = Integer.parseInt(lisStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取认证等级
                int cerLevel = getCertificateLevel(identityState, vehiclelicState);
                //判断认证等级 如果是2，就是已通过认证
                isAuth = cerLevel == 2 ? true : false;
            } else {
                //驾驶员信息已获取 判断认证等级  如果是2，就是已通过认证
                isAuth = application.getDriverInfo().getCertificateLevel() == 2 ? true : false;
            }
            // true only at level 2, meaning both states passed; any exception, such as a
            // ClassCastException from an application that is not an SJYZApp, falls through to the
            // false below.
            return isAuth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
