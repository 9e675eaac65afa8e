/*
 * Fetches the current driver's profile from the server and stores it on the application object.
 * exe builds a JSON body holding only the device identity, posts it through the inherited execute,
 * and onPostExecute later maps the response's respdata.driver object into a DriverInfo with an
 * optional VehicleInfo. On success the app receives the new DriverInfo and the server time, and
 * the handler gets what 0. A missing driver object gives what 1 with an error text. A failed check
 * or a parse exception gives the message built by createLogicErrorMsg.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 获取个人信息
 *
 */
public class GetMyInfoDetailsTask extends BaseAsyncTask {
    /**
     * Application object that supplies the device identity and the request URL, and that receives
     * the parsed driver info and server time.
     */
    private SJYZApp app;

    public GetMyInfoDetailsTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> backgroundTasks) {
        super(context, handler, backgroundTasks);
        // The application context is cast, so the app's Application class must be SJYZApp or this
        // constructor throws ClassCastException.
        app = (SJYZApp) context.getApplicationContext();
    }

    /**
     * Only builds and starts the request; the outcome arrives later in onPostExecute.
     */
    public void exe() {
        JSONObject submit = new JSONObject();
        try {
            // A failed put is only logged, so the body can go out without identity.
            submit.put("identity", app.getDeviceId_2());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SJYZLog.v("GetMyInfo", submit.toString());
        StringEntity entity = null;
        try {
            // If the entity cannot be built it stays null, and the post is still sent with that
            // null entity.
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(app.getRequestURL()
                .req("/servlets/dr/user/getinfo"));
        post.setEntity(entity);
        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task delivers nothing to the handler.
        if (!isCancelled()) {
            // Only responses that pass Helper.check are parsed; every other response goes straight
            // to createLogicErrorMsg.
            if (Helper.check(result)) {
                // 接口上的数据
                try {
                    DriverInfo driverInfo = new DriverInfo();
                    // If respdata is missing, the call on it below throws, and the catch turns
                    // that into a logic-error message.
                    JSONObject respdata = result.optJSONObject("respdata");
                    // 获取服务器时间
                    long time = result.optLong("time");
                    JSONObject driObject = respdata.optJSONObject("driver");
                    if (driObject != null) {
                        driverInfo.setRecid(driObject.optString("recid"));
                        driverInfo.setTelephone(driObject.optString("telephone"));
                        driverInfo.setName(driObject.optString("name"));
                        driverInfo.setEmail(driObject.optString("email"));
                        driverInfo.setResident(driObject.optString("resident"));
                        driverInfo.setIdentityState(driObject.optInt("identitystate"));
                        driverInfo.setVehiclelicState(driObject.optInt("vehiclelicstate"));
                        // The avatar file id is read only when identitystate is 2 or 3. An
                        // IdInfoBean is created if there is none, and its avatar is then replaced
                        // by a new FileBean that carries avatarfid.
                        if (driverInfo.getIdentityState() == 2 || driverInfo.getIdentityState() == 3 ) {
                            if(driverInfo.getIdinfoBean() == null){
                                IdInfoBean idInfoBean = new IdInfoBean();
                                idInfoBean.setIdentitystate(driObject.optInt("identitystate", 0));
                                driverInfo.setIdinfoBean(idInfoBean);
                            }else{
                                driverInfo.getIdinfoBean().setIdentitystate(driObject.optInt("identitystate", 0));
                            }
                            driverInfo.getIdinfoBean().setAvatarpic(new FileBean());
                            driverInfo.getIdinfoBean().getAvatarpic().setFid(driObject.optString("avatarfid"));
                        }
                        // The opt getters return defaults for missing keys instead of throwing: an
                        // empty string for optString and 0 for optInt.
                        driverInfo.setHxpwd(driObject.optString("hxpwd"));
                        driverInfo.setIdentity(driObject.optString("idnum"));
                        driverInfo.setDrivingYears(driObject.optInt("drivingyears"));
                        JSONObject vehicleObj = driObject.optJSONObject("vehicle");
                        if (vehicleObj != null) {
                            VehicleInfo vehicle = new VehicleInfo();
                            vehicle.setVehicleState(vehicleObj.optInt("vehiclestate"));
                            vehicle.setPlateNo(vehicleObj.optString("plateno"));
                            vehicle.setCarType(vehicleObj.optString("cartype"));
                            // optDouble yields NaN when carlength or load is missing or not
                            // numeric.
                            vehicle.setCarlength(vehicleObj.optDouble("carlength"));
                            vehicle.setLoad(vehicleObj.optDouble("load"));
                            vehicle.setCarOwner(vehicleObj.optString("carowner"));
                            driverInfo.setVehicle(vehicle);
                        }
                        // The driver info and the server time are replaced only on this path,
                        // where a driver object exists.
                        app.setDriverInfo(driverInfo);
                        app.setServerTime(time);
                        if (mHandler != null) {
                            Message msg = new Message();
                            // Success carries no payload; the handler reads the new data from the
                            // app.
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "服务器返回数据异常";
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    if (mHandler != null) {
                        Message msg = createLogicErrorMsg(result);
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                if (mHandler != null) {
                    Message msg = createLogicErrorMsg(result);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
