/*
 * Stores and reads string settings in one private SharedPreferences file. The constructor assigns
 * a static SharedPreferences field, so the latest construction sets the reference that every
 * instance uses. Writes go through an editor and commit synchronously. editPres and
 * getDataFromPres map a fixed set of option names to keys. For unknown names, editPres writes
 * nothing and getDataFromPres returns an empty string. saveValues and getValuesByKey accept any
 * key directly.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Optsharepre_interface {

	// 配置文件
	private static final String SHARE_FILES = "KZWLG_DR_FILES";

	// 存放服务器的ip配置
	public static final String SHARE_KEY_SERVERIP = "share_key_serverip";
	public static final String SHARE_KEY_SERVERIP_HTTPS = "serverip_4_https";
	
	public static final String SHARE_ISREQUESTBYSSL = "isRequestBySSL";
	// 存放用户名的配置
	public static final String SHARE_USERNAME = "username";
	// 存放密码的配置
	public static final String SHARE_PASSWORD = "password";
	// 存放驾驶员姓名
	public static final String SHARE_NAME = "name";
	// 存放手机号
	public static final String SHARE_PHONENUM = "phonenum";
	// 存放设备用户名
	public static final String SHARE_DEVICE= "device";
	//存放记住密码的状态
	public static final String SHARE_REMEMBERPASS = "remPass";
	
	//高频地市
	public static final String SHARE_HIGHTFREQUENCYCITY = "HighFrequencyCity";
	//显示密钥
    public static final String SHARE_ENCRYPT_DEVICE = "encryptDevice";
    
    //保存用户填写信息状态
    public static final String SHARE_HAS_FILLED_INFO = "hasFilledInfo";
	
	/**
	 * Static, so it is shared by all instances and reassigned on each construction.
	 */
	private static SharedPreferences settings;

	public Optsharepre_interface(Context appContext) {

		settings = appContext.getSharedPreferences(SHARE_FILES, Context.MODE_PRIVATE);
	}

	// 设置服务器的ip
	public void setServerIP(String ip) {
		// commit writes synchronously on the calling thread, and its boolean result is discarded
		// here.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SHARE_KEY_SERVERIP, ip);
		editor.commit();
	}

	public String getServerIP(String default_ip) {
		// Falls back to default_ip when nothing is stored under the server-IP key.
		String values = settings.getString(SHARE_KEY_SERVERIP, default_ip);
		return values;
	}

	public boolean containsKey(String key) {
		return settings.contains(key);
	}

	/**
	 * A missing key reads as an empty string, so an absent key and a stored empty value look the
	 * same; containsKey tells them apart. A non-string value under the key throws
	 * ClassCastException.
	 */
	public String getValuesByKey(String key) {
		// 初始化值定义成空的字符串，如果出现读取失败出现空指针，可以定义为正式的任意值
		String values = settings.getString(key, "");
		return values;
	}

	public void saveValues(String key, String values) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, values);
		editor.commit();
	}

	/**
	 * A null optName throws NullPointerException at the first equals call. An unrecognised name
	 * leaves the file unchanged.
	 */
	public void editPres(String optName, String values) {
		// Only the option name is logged; values are never printed.
		System.out.println("编辑配置文件操作------"+optName);
		SharedPreferences.Editor editor = settings.edit();
		// Each branch stores under a key equal to optName; the constants used for username,
		// password and remPass hold those same strings.
		if (optName.equals("username")) {
			editor.putString(SHARE_USERNAME, values);
		}else if (optName.equals("password")) {
			editor.putString(SHARE_PASSWORD, values);
		}else if (optName.equals("recid")) {
			editor.putString("recid", values);
		} else if(optName.equals("vipcode")){
			editor.putString("vipcode", values);
		} else if(optName.equals("phonenum")){
			editor.putString("phonenum", values);
		} else if(optName.equals("name")){
			editor.putString("name", values);
		} else if(optName.equals("idCard")){
			editor.putString("idCard", values);
		} else if(optName.equals("platenum1")){
			editor.putString("platenum1", values);
		} else if(optName.equals("platenum2")){
			editor.putString("platenum2", values);
		} else if(optName.equals("platenum3")){
			editor.putString("platenum3", values);
		} else if(optName.equals("cartype")){
			editor.putString("cartype", values);
		} else if(optName.equals("cartypename")){
			editor.putString("cartypename", values);
		} else if(optName.equals("chang")){
			editor.putString("chang", values);
		} else if(optName.equals("kuan")){
			editor.putString("kuan", values);
		} else if(optName.equals("gao")){
			editor.putString("gao", values);
		} else if(optName.equals("remPass")){
			editor.putString(SHARE_REMEMBERPASS, values);
		} else if(optName.equals("JGSJ")){
			editor.putString("JGSJ", values);
		} else if(optName.equals("hisSbTime")){
			editor.putString("hisSbTime", values);
		} else if(optName.equals("load")){
			editor.putString("load", values);
		} else if(optName.equals("flowId1")){
			editor.putString("flowId1", values);
		} else if(optName.equals("flowCode1")){
			editor.putString("flowCode1", values);
		} else if(optName.equals("flowName1")){
			editor.putString("flowName1", values);
		} else if(optName.equals("flowId2")){
			editor.putString("flowId2", values);
		} else if(optName.equals("flowCode2")){
			editor.putString("flowCode2", values);
		} else if(optName.equals("flowName2")){
			editor.putString("flowName2", values);
		} else if(optName.equals("score")){
			editor.putString("score", values);
		} else if(optName.equals("referrer")){
			editor.putString("referrer", values);
		} else if(optName.equals("hasPhoto")){
			editor.putString("hasPhoto", values);
		} else if (optName.equals("hasDriveLicenceImg")) {
			editor.putString("hasDriveLicenceImg", values);
		} else if (optName.equals("timeReport")) {
			editor.putString("timeReport", values);
		}
		// Runs even when no branch matched, committing an empty edit.
		editor.commit();
	}
	/**
	 * Returns every stored entry, including keys written through saveValues, setServerIP and
	 * recrodUpdatePlanTime.
	 */
	public Map<String,?> getAllPres(){
		Map<String,?> st = settings.getAll();
		return st;
	}
	public boolean clearAllSharePres(){
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		// Removes every key, including the server IP and the plan time, and reports whether the
		// commit succeeded.
		boolean result = editor.commit();
		return result;
	}
    /**
     * Unknown names return an empty string; a null optName throws at the first comparison.
     */
    public String getDataFromPres(String optName){
    	String values = "";
    	if (optName.equals("username")) {
			values = settings.getString(SHARE_USERNAME, "");
		}else if(optName.equals("password")){
			values = settings.getString(SHARE_PASSWORD, "");
		}else if(optName.equals("recid")){
			values = settings.getString("recid", "");
		}else if(optName.equals("vipcode")){
			values = settings.getString("vipcode", "");
		}else if(optName.equals("phonenum")){
			values = settings.getString(SHARE_PHONENUM, "");
			// A phone number that is absent or empty falls back to the stored username. For
			// example, with username "u1" and no phonenum, the result is "u1".
			if(values.equals("")){
				values = settings.getString(SHARE_USERNAME,"");
			}
		}else if(optName.equals("name")){
			values = settings.getString("name", "");
		}else if(optName.equals("idCard")){
			values = settings.getString("idCard", "");
		}else if(optName.equals("platenum1")){
			values = settings.getString("platenum1", "");
		}else if(optName.equals("platenum2")){
			values = settings.getString("platenum2", "");
		}else if(optName.equals("platenum3")){
			values = settings.getString("platenum3", "");
		}else if(optName.equals("cartype")){
			values = settings.getString("cartype", "");
		}else if(optName.equals("cartypename")){
			values = settings.getString("cartypename", "");
		}else if(optName.equals("chang")){
			values = settings.getString("chang", "");
		}else if(optName.equals("kuan")){
			values = settings.getString("kuan", "");
		}else if(optName.equals("gao")){
			values = settings.getString("gao", "");
		}else if(optName.equals("remPass")){
			values = settings.getString(SHARE_REMEMBERPASS, "");
		}else if(optName.equals("JGSJ")){
			// JGSJ defaults to "5" and hisSbTime to "0" when absent; every other name defaults to
			// an empty string.
			values = settings.getString("JGSJ", "5");
		}else if(optName.equals("hisSbTime")){
			values = settings.getString("hisSbTime", "0");
		}else if(optName.equals("load")){
			values = settings.getString("load", "");
		}else if(optName.equals("flowId1")){
			values = settings.getString("flowId1", "");
		}else if(optName.equals("flowCode1")){
			values = settings.getString("flowCode1", "");
		}else if(optName.equals("flowName1")){
			values = settings.getString("flowName1", "");
		}else if(optName.equals("flowId2")){
			values = settings.getString("flowId2", "");
		}else if(optName.equals("flowCode2")){
			values = settings.getString("flowCode2", "");
		}else if(optName.equals("flowName2")){
			values = settings.getString("flowName2", "");
		}else if(optName.equals("score")){
			values = settings.getString("score", "");
		}else if(optName.equals("referrer")){
			values = settings.getString("referrer", "");
		}else if(optName.equals("hasPhoto")){
			values = settings.getString("hasPhoto", "");
		}else if(optName.equals("hasDriveLicenceImg")){
			values = settings.getString("hasDriveLicenceImg", "");
		}else if (optName.equals("timeReport")) {
			values = settings.getString("timeReport", "");
		}
		System.out.println("读取配置文件操作------"+optName);
    	return values;
    }
    /**
     * Stores serverTime unchanged under UPPLANTIME; getUpdatePlanTime returns it, or an empty
     * string if it was never recorded.
     */
    public void recrodUpdatePlanTime(String serverTime){
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString("UPPLANTIME", serverTime);
		editor.commit();
    }
    public String getUpdatePlanTime(){
    	return settings.getString("UPPLANTIME", "");
    }
}
