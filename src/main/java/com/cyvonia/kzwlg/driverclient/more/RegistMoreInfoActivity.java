/*
 * Collects a driver's registration details (name, plate number, vehicle type, length, load, home
 * city and an optional referrer), validates them and posts them as JSON to the register endpoint.
 * The plate field uses a custom in-app keyboard instead of the system one. A touch or focus on the
 * plate field schedules a 400 ms timer whose task posts to mHandler, and mHandler opens that
 * keyboard on the UI thread. The isEdtCarNumFocusChanged flag is set on focus and cleared when the
 * keyboard hides, so a touch and a focus change do not both schedule it. Vehicle type, home city
 * and a referrer picked from contacts come back through onActivityResult into fields that the
 * submit listener checks later. On a successful response DoFillInfo stores the driver profile in
 * the app object and shared prefs, starts the chat login and opens the home screen.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.service.ResetHXPwdService;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.more.keyboard.KeyboardForCarNum;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.location.LocationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 基本信息填写界面
 * */

public class RegistMoreInfoActivity extends Activity {
	
	private Context context;//上下文
	private LayoutProportion layoutProportion;//屏幕比例工具
	private Button btn_add_referrer;//从通讯录添加推荐人
	public static final int FORRESULT_REFERRER_FROM_ADDRESSBOOK = 1005;//从通讯录获取推荐人
	public static final String INTENT_ISFILLINFO = "isFillInfo";
	public static final int FORRESULT_CAR_PROVINCE = 1001;//车牌省级
	public static final int FORRESULT_CAR_NUM = 1004;//车牌号码
	public static final int FORRESULT_CAR_TYPE = 1006;//车辆类型
	public static final int FORRESULT_LIVE_CITY = 1008;//常住地
	private EditText edt_name;//姓名
	private EditText edt_carNum;//车牌号码
	private ProgressDialog progressDialog;//加载提示
	private RequestURL requestUrl;//请求url
	/**
	 * Set only from the home-city picker result; submission is refused while it is null or has an
	 * empty code, and its code is sent as "resident".
	 */
	private CityData liveCity;//常住地实体类
	private Activity activity;
	private RelativeLayout liveCityLayout;//常住地
	private TextView tv_liveCity1;
	private String carNum;
	private RelativeLayout carTypeLayout;//车辆类型
	/**
	 * Code returned by the vehicle-type picker and sent as "cartype"; an empty value blocks
	 * submission, while carTypeStr is only displayed.
	 */
	private String carTypeId;
	private TextView tv_carType;
	private String contactName;
	private String carTypeStr;
	private RelativeLayout rl_referrer;
	private LocationUtils locUtil;
	private LocationInfo locInfo;
	private SJYZApp app;
	/**
	 * Province code looked up from the plate's first character at submit time and sent as
	 * "reglocation"; if no province matches, it keeps its previous value.
	 */
	private String sCode;
	/**
	 * Read from the app in onCreate and again when mHandler receives message 0; submit scans it to
	 * map a plate abbreviation to a province code.
	 */
	private List<ProvinceData> provinceList;
	private SharedPrefsUtils share;
	private DriverInfo driverInfo;
	private EditText edt_referrer;
	/**
	 * When non-empty it is sent as "partner" and takes precedence over any typed referrer.
	 */
	private String proxyShareCode;//合作客户编号
	private KeyboardForCarNum keyboardView;
	private CarNumKeyboardStateChangedListener carNumKeyboardListener;
	
    private EditText edt_carLength;
	private EditText edt_load;//车长、载重输入框
	private Button btn_submit;
	
	/**
	 * True from the moment the plate field gains focus until the custom keyboard reports hiding;
	 * while it is set, touches on the field do not schedule another show.
	 */
	private boolean isEdtCarNumFocusChanged = false;
	
	/**
	 * The pending delayed keyboard show. Each new schedule cancels the previous Timer, and
	 * mHandler compares msg.obj with mTimeTask to tell whether a message came from the current
	 * task.
	 */
	protected TimerTask mTimeTask;
    protected Timer mTimer;
	
	/**
	 * Message what-code for the delayed keyboard show; the TimerTask passes itself as msg.obj.
	 */
	private static final int SHOW_CARNUM_KEYBOARD = 100;
	
	private static final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";
	private static final String TOAST_SERVER_ERROR = "服务器返回数据异常";
	private static final String TOAST_NAME_EMPTY = "请输入姓名且不能少于两位字符";
	private static final String TOAST_CARNUM_NOCHOOSE = "请输入车牌号";
	private static final String TOAST_CAR_TYPE_NOCHOOSE = "请选择车辆类型";
	private static final String TOAST_LIVECITY_NOCHOOSE = "请先选择常住地";
	private static final String TOAST_LOAD_ERROR = "请输入正确的车辆载重";
	
	private static final String TOAST_CARLENGTH_ERROR = "请输入正确的车长";
    private static final String[] PHONES_PROJECTION = new String[] {
        Phone.NUMBER, Phone.DISPLAY_NAME };//联系人查询的列：号码、显示名称

    /** 联系人显示名称 **/
    private static final int PHONES_NAME_INDEX = 1;

    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 0;
	
	
	/**
	 * Order matters: layoutProportion and share are set before initUI reads layoutProportion for
	 * the title height. initUI runs before getShareCode, which hides rl_referrer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_moreinfo);
		activity = this;
		context = this;
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		requestUrl = new RequestURL(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		share = app.getSharedPrefs();
		initUI();
		getShareCode();
		getLocation();
		provinceList = app.getProvinceList();
	}
	
	/**
	 * 从assets读取合伙人识别码，存在时隐藏推荐人输入
	 * */
	private void getShareCode(){
		// Whatever text the bundled asset holds becomes the partner code; an empty or absent
		// result leaves the referrer row visible and proxyShareCode null.
		String shareCode = Helper.loadAssetsData(this, 
				"shareCode.txt", "UTF-8");
		if(!TextUtils.isEmpty(shareCode)){
			rl_referrer.setVisibility(View.GONE);
			proxyShareCode = shareCode;
		}
		
	}
	
	 private void getLocation(){
			locUtil = new LocationUtils(this);
			
			// The location fetch runs on a background thread so onCreate is not blocked; the
			// submit step reads the position separately through app.getMyLocPosition().
			new Thread(){
				public void run() {
					locUtil.getBaiduLocationData();
					
				};
			}.start();
		}
	
	/**
	 * 初始化UI。</br>
	 * 内容：</br>
	 * 1、titlelayout高度设置；</br>
	 * 2、车长、载重输入限制；</br>
	 * 3、车牌号码editText使用自定义车牌键盘；</br>
	 * 4、车型（进入选择列表界面）</br>
	 * 5、常住地</br>
	 * 6、车牌号editText文本改变监听，不能输入I或O，第二位不能为数字，对于输入错误的进行提示
	 * */

	private void initUI(){
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;//titlelayout初始化，动态设置高度
		carTypeLayout = (RelativeLayout) findViewById(R.id.carTypeLayout);
		tv_carType = (TextView) findViewById(R.id.tv_carType);		
		tv_liveCity1 = (TextView) findViewById(R.id.tv_liveDistrict);
		liveCityLayout = (RelativeLayout) findViewById(R.id.liveDistrictLayout);	
		rl_referrer = (RelativeLayout) findViewById(R.id.rl_referrer);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_name = (EditText) findViewById(R.id.edt_name);		
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);	
		edt_carLength = (EditText) findViewById(R.id.edt_carlength);
		edt_load = (EditText) findViewById(R.id.edt_load);
		
		// One watcher instance serves both numeric fields; it has no fields of its own and only
		// edits the Editable it is handed.
		MyTextWathcer mTextWathcer = new MyTextWathcer();
		edt_carLength.addTextChangedListener(mTextWathcer);
		edt_load.addTextChangedListener(mTextWathcer);
		
		edt_referrer = (EditText) findViewById(R.id.edt_referrerNum);
		btn_add_referrer = (Button) findViewById(R.id.btn_add_referrer);
		
		edt_carNum.setOnFocusChangeListener(new NumLayoutBgListener());
		
		if(!TextUtils.isEmpty(carNum)){
			edt_carNum.setText(carNum);
		}
		btn_submit.setOnClickListener(new CompleteBtnClickListener());//完成
		btn_add_referrer.setOnClickListener(new BtnToAddressBookOnClick());//添加      从通讯录添加推荐人
		/*
		 * 添加虚拟键盘
		 */
		edt_carNum.setInputType(InputType.TYPE_NULL);
		keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
		carNumKeyboardListener = new CarNumKeyboardStateChangedListener();
		keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		
		edt_carNum.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Schedules a show only when the custom keyboard is hidden and focus has not
				// already scheduled one. Returning false lets the EditText still handle the touch
				// for focus and cursor placement.
				if(keyboardView != null && !keyboardView.isKeyboardShowing()){
					if(!isEdtCarNumFocusChanged){
				    	Helper.hideKeyboard(context, edt_name);
						Helper.hideKeyboard(context, edt_referrer);
						if (mTimer != null) {
				            mTimer.cancel();
				        }				
				        mTimeTask = new TimerTask() {
				            public void run() {
				                mHandler.obtainMessage(SHOW_CARNUM_KEYBOARD, this).sendToTarget();
				            }
				        };
				        // Timer(true) uses a daemon thread. The task runs off the UI thread, so it
				        // only posts SHOW_CARNUM_KEYBOARD, and mHandler shows the keyboard on the
				        // main thread after 400 ms.
				        mTimer = new Timer(true);
				        mTimer.schedule(mTimeTask, 400);
					}
				}
				return false;
			}
		});
		/**
		 * 定义车牌号码文本输入监听
		 * */
		edt_carNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				String text = edt_carNum.getText().toString();
				// Keeps the cursor at the end so every key from the custom keyboard appends.
				edt_carNum.setSelection(text.length());//保持光标在最后
				
			   if(editable.length() > 0){
				   int pos = editable.length() -1;				  
					char c = editable.charAt(pos);//获得最后输入的字符
					/**
					 * 如果输入为I或O，则将该输入删除；调用Editable方法
					 * */
			       if(c=='I'||c=='O'){//不能输入英文字母I或O
			    	    editable.delete(pos, pos+1);
			       }
			       // Runs after any I/O removal. At exactly two characters the second must not be
			       // a digit, so "京5" is cut back to "京" and a toast is shown.
			       if(editable.length() == 2){//验证车牌第二位输入是否合格，不能是数字
			    	   String carNum = editable.toString();
	        		   String secondCarNum = carNum.substring(1, 2);
					   	if(secondCarNum.equals("0") || secondCarNum.equals("1") 
					   			|| secondCarNum.equals("2")
					   			|| secondCarNum.equals("3") || secondCarNum.equals("4")
					   			|| secondCarNum.equals("5") || secondCarNum.equals("6")
					   			|| secondCarNum.equals("7") || secondCarNum.equals("8")
					   			|| secondCarNum.equals("9")){//提示
					   		editable.delete(1, 2);//删除第二位
					   		Toast.makeText(RegistMoreInfoActivity.this, TOAST_CARNUM_ERROR, 0).show();
					   	}
			       }
			       
			   }else if(editable.length() < 1){
				   if(keyboardView == null){
						keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
						keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
					}
				   keyboardView.showProvinceKeyboard();//初始车牌键盘
			   }
			}
		});
			/*启动 常住地界面*/
			liveCityLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard and cancels any pending delayed show before leaving for
					// the picker.
					hideCarNumKeyboard();
					Intent intent = new Intent(RegistMoreInfoActivity.this, XzqhActivity.class);
					// The picked city comes back as the "city_data" extra under
					// FORRESULT_LIVE_CITY.
					intent.putExtra("canSelectProvince", false);
					startActivityForResult(intent, FORRESULT_LIVE_CITY);
				}
			});
			/*启动 车辆类型选择界面*/
			carTypeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideCarNumKeyboard();
					Intent in = new Intent(RegistMoreInfoActivity.this,ChooseCarTypeListActivity.class );
					startActivityForResult(in, FORRESULT_CAR_TYPE);
				}
			});
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return no RESULT_OK and are ignored, so earlier selections stay in
		// place.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
				case FORRESULT_LIVE_CITY:
					liveCity = (CityData) data.getSerializableExtra("city_data");
					if(liveCity != null){
						tv_liveCity1.setText(Helper.showFormatXzqh(this, liveCity.getCode()));
					}
					break;
				
				case FORRESULT_CAR_TYPE:
					carTypeId = data.getStringExtra("code");
					carTypeStr = data.getStringExtra("cartype");
					tv_carType.setText(carTypeStr);
					break;
		
				case FORRESULT_REFERRER_FROM_ADDRESSBOOK://通讯录添加推荐人
						Uri uri = data.getData();					
						// The contact row id is the encoded path with its first six characters
						// dropped; for example "/data/42" gives 42, which queryContacts then looks
						// up.
						long contact_id = Long.parseLong(uri.getEncodedPath().toString().substring(6));
						String phoneNum = queryContacts(contact_id);
						if(phoneNum != null){
							edt_referrer.setText(phoneNum);
						}else{
							showToast("没找到号码，请重试");
						}
					    
					break;
				default:
					break;
			}
			
		}
	}
	private class BtnToAddressBookOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			hideCarNumKeyboard();
			// ACTION_PICK on Phone.CONTENT_URI lets the user choose a single phone row; the result
			// arrives under FORRESULT_REFERRER_FROM_ADDRESSBOOK.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(Phone.CONTENT_URI);
			startActivityForResult(intent, FORRESULT_REFERRER_FROM_ADDRESSBOOK);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	
	
	//提交注册请求
	private void doGetVerifycode(String name, String carNum, String referrerNum, double carLength, double load){
		// Builds {reqdata:{telephone, clientinfo, position, driver}} and posts it through
		// DoFillInfo. It is called only after the submit checks pass, so liveCity is non-null
		// here.
		progressDialog.show();
		// The handler and task map are passed as null to BaseAsyncTask.
		DoFillInfo task = new DoFillInfo(this, null, null);
		locInfo = app.getMyLocPosition();
		
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		JSONObject driver = new JSONObject();
	    JSONObject position = new JSONObject(); 
		try {
			reqdata.put("telephone", share.getValuesByKey("telephone"));
			driver.put("reglocation", sCode);
			driver.put("plateno", carNum);
			driver.put("cartype", carTypeId);
			driver.put("resident", liveCity.getCode());
			driver.put("name", name);
			driver.put("carlength", carLength);
			driver.put("load", load);
			// The partner code wins; "recommender" is sent only when there is no partner code, and
			// an empty referrer sends neither field.
			if(!TextUtils.isEmpty(proxyShareCode)){
				driver.put("partner", proxyShareCode);
			}else if(!TextUtils.isEmpty(referrerNum)){
				driver.put("recommender", referrerNum);
			}
			JSONObject clientinfo = new JSONObject();
			clientinfo.put("clientos", 1);
			clientinfo.put("version", new SystemInfo(this).getVersionInfo());
			reqdata.put("clientinfo", clientinfo);				
			// "position" is always put, but it stays an empty object when no location is known.
			if(locInfo != null){
				
				position.put("province", locInfo.getProvince());
				position.put("city", locInfo.getCity());	
				position.put("county", locInfo.getDistric());	
				position.put("lat", locInfo.getLat());	
				position.put("lng", locInfo.getLng());
				position.put("address", locInfo.getFullAddr());
				position.put("positiontype", 1);
			}
			reqdata.put("position", position);
			 reqdata.put("driver", driver);
			submit.put("reqdata", reqdata);
			} catch (Exception e) {
			e.printStackTrace();
			}
			SJYZLog.v("FillDetail", submit.toString());
			StringEntity entity = null;
			try {
				// UTF-8 encoding keeps Chinese names and plate characters intact in the body.
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/register"));
			post.setEntity(entity);
			task.execute(new HttpJson[] { new HttpJson(post) });
		}

	/*弹出提示信息*/
	private void showToast(String msg){
		// A null message is ignored rather than shown.
		if(msg != null){
			T.showShort(this, msg);
		}
	}
	
	/**
	 * 联系人查询
	 * */
	private String queryContacts(long id) {
        // Looks up the phone row by _ID and also stores its display name in contactName. The
        // number loses a leading "+86" and then its blanks, so "+86 138 0000 0000" becomes
        // "13800000000". Returns null when no row matches.
        String phoneNumber = null;
		ContentResolver resolver = getContentResolver();//查询数据库
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, 
        		Phone._ID + "=" + id, null,null);
        if(phoneCursor != null && phoneCursor.moveToNext()){
        	//得到手机号码  
            phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
            contactName = phoneCursor.getString(PHONES_NAME_INDEX);  
            SJYZLog.v("phone", "phoneNumber:"+phoneNumber+"  name:"+contactName);
            // The cursor is closed on both the found and the not-found branches.
            phoneCursor.close();
            // 判断是否含有+86字符，如果有就截取掉
            if(phoneNumber.startsWith("+86")){
            	phoneNumber = phoneNumber.substring(3,phoneNumber.length()); 
            }
	        phoneNumber = Helper.replaceBlank(phoneNumber); // 返回电话号码，去除空格
        }else if(phoneCursor != null){
        	phoneCursor.close();
        }
        return phoneNumber;
    }
	private void initHXChat(String userId, String hxpwd) {
		// If the chat session is already logged in, this only loads groups and conversations.
		// Otherwise it logs in with userId and hxpwd, and empty credentials just show a toast.
		if (InstHXSDKHelper.getInstance().isLogined()) {
			// 加载所有会话到内存
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
		} else {
			// 如果用户名密码为空，不进行登录
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(hxpwd)) {
				T.showShort(this, "环信用户账号或密码为空");
			} else {
				Log.i("huanxin", "1  " + userId);
				// 调用sdk登陆方法登陆聊天服务器
				EMChatManager.getInstance().login(userId, hxpwd,
						new EMCallBack() {

							@Override
							public void onSuccess() {
								// Saves the password only after a successful login, then loads
								// local groups and conversations and sets up the contact list.
								SJYZApp.getInstance().setPassword(hxpwd);

								try {
									// ** 第一次登录或者之前logout后，加载所有本地群和会话
									// ** manually load all local groups and conversations in case
									// we are auto login
									EMGroupManager.getInstance()
											.loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									// 处理好友和群聊
									initializeContacts();
								} catch (Exception e) {
									e.printStackTrace();
									// 取好友或者群聊失败，退出登录并提示
									runOnUiThread(new Runnable() {
										public void run() {
											InstHXSDKHelper.getInstance().logout(
													true, null);
											T.showShort(
													RegistMoreInfoActivity.this,
													R.string.login_failure_failed);
										}
									});
									return;
								}
								// 更新当前用户的nickname
								boolean updatenick = EMChatManager
										.getInstance()
										.updateCurrentUserNick(
												SJYZApp.currentUserNick
														.trim());
								if (!updatenick) {
									Log.e("LoginActivity",
											"update current user nick fail");
								}
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {
								// Only error code -1005 triggers anything: ResetHXPwdService is
								// started with the user's recid, and other errors are ignored.
								if (code == -1005) {
									Intent intent = new Intent(
											RegistMoreInfoActivity.this,
											ResetHXPwdService.class);
									intent.putExtra("recid", userId);
									startService(intent);
								}

							}
						});
			}
		}
	}
	
	private void initializeContacts() {
		// Replaces the chat helper's contact list with a map holding only the "item_new_friends"
		// entry, labelled with the Application_and_notify string.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);
		// 存入内存
		((InstHXSDKHelper) InstHXSDKHelper.getInstance()).setContactList(userlist);
	}
	/**
	 * Created as a field when the activity is constructed, so its messages are handled on the main
	 * thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				provinceList = app.getProvinceList();
			}
			else if(msg.what == SHOW_CARNUM_KEYBOARD){
				// Timer state is cleared only when the message comes from the current task; the
				// keyboard is shown in either case.
				if(msg.obj == mTimeTask && mTimer != null){
					mTimer.cancel();
					mTimer = null;
					mTimeTask = null;
				}
				showCarNumKeyboard();
			}
			return true;
		}
	});
	/**
	 * 提交完成按钮
	 * */
	private class CompleteBtnClickListener implements OnClickListener{

		@Override
		/**
		 * 校验输入并提交注册
		 * */
		public void onClick(View v) {
			hideCarNumKeyboard();
			String name = edt_name.getText().toString().trim();
			String carNum = edt_carNum.getText().toString().trim();
			
			String carLengthStr = edt_carLength.getText().toString().trim();
			String s = edt_load.getText().toString().trim();
			// An unparseable load or length clears its field and leaves the value at 0, which the
			// later <=0 checks reject.
			double load = 0;
			try{
				load = Double.parseDouble(s);
			}catch (NumberFormatException e) {
				edt_load.setText("");
			}
			/**
			 * 添加车长检测
			 * */
			double carLength = 0;
			try{
				carLength = Double.parseDouble(carLengthStr);
			}catch (NumberFormatException e) {
				edt_carLength.setText("");
			}
			/**
			 * 判断车牌号的第一个字符是否为省份简称
			 * */
			if(!TextUtils.isEmpty(carNum)){
				// The first character must be one of the values in KeyboardForCarNum.provinceName;
				// provinceList then maps that abbreviation to sCode.
				String firstCarNum=carNum.substring(0, 1);
				if(!KeyboardForCarNum.provinceName.containsValue(firstCarNum)){
					T.showShort(RegistMoreInfoActivity.this, "请填写正确的车牌号");
					return;
				}
				//根据省份简称获取省份编码
				for(int i=0;i<provinceList.size();i++){
					if(firstCarNum.equals(provinceList.get(i).getProvinceAbbreviation())){
						sCode = provinceList.get(i).getCode();
						break;
					}
				}
				
			}
			
			String referrerNum = edt_referrer.getText().toString().trim();
			
			// Checks run in order and the first failure shows a toast and stops: name of at least
			// 2 characters, plate present, the plate after its first character passes
			// Helper.isCarNum, plate of at least 7 characters, type chosen, length > 0, load > 0,
			// home city with a code.
			if(TextUtils.isEmpty(name)||name.length()<2){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_NAME_EMPTY);
			}else if(TextUtils.isEmpty(carNum)){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_CARNUM_NOCHOOSE);
			}else if(!Helper.isCarNum(carNum.substring(1))){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_CARNUM_ERROR);
			}else if(carNum.length()<7){
				T.showShort(RegistMoreInfoActivity.this, "请填写正确的车牌号");
			}else if(TextUtils.isEmpty(carTypeId)){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_CAR_TYPE_NOCHOOSE);
			}else if(carLength<=0){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_CARLENGTH_ERROR);
			}else if(load<=0){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_LOAD_ERROR);
			}else if(liveCity == null||TextUtils.isEmpty(liveCity.getCode())){
				T.showShort(RegistMoreInfoActivity.this, 
						TOAST_LIVECITY_NOCHOOSE);
			}else{
				doGetVerifycode(name, carNum, referrerNum,carLength,load);
			}
		}
		
	}
	
	/**
	 * 车牌编辑框焦点变化时显示或隐藏车牌键盘
	 * */
	private class NumLayoutBgListener implements OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				isEdtCarNumFocusChanged = true;
				if(keyboardView != null && !keyboardView.isKeyboardShowing()){
					Helper.hideKeyboard(context, edt_name);
					Helper.hideKeyboard(context, edt_referrer);
					if (mTimer != null) {
			            mTimer.cancel();
			        }				
			        mTimeTask = new TimerTask() {
			            public void run() {
			                mHandler.obtainMessage(SHOW_CARNUM_KEYBOARD, this).sendToTarget();
			            }
			        };
			        mTimer = new Timer(true);
			        mTimer.schedule(mTimeTask, 400);
				}
			}else{
				keyboardView.hideKeyboard();
			}
		}
	}
	private void showCarNumKeyboard(){
		// Recreates the keyboard and re-attaches its listener if the reference is null.
		if(keyboardView == null){
			keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
			keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		}
		keyboardView.showKeyboard();
	}
	private void hideCarNumKeyboard(){
		// Cancels any pending delayed show before hiding, so the keyboard does not reopen after
		// the user opens a picker or submits.
		if(mTimer != null){
			mTimer.cancel();
		}
		if(keyboardView == null){
			keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
			keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		}
		keyboardView.hideKeyboard();
	}
	 
	private class CarNumKeyboardStateChangedListener 
					implements KeyboardForCarNum.OnKeyboardStateChangedListener{

		@Override
		public void onKeyboardShow() {
		}

		@Override
		public void onKeyboardHide() {
			// Clearing the flag lets the next touch on the plate field schedule a show again.
			isEdtCarNumFocusChanged = false;
		}
		
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isProcess = false;
		int keyCode = event.getKeyCode();
        // A Back key-down while the custom keyboard is showing only hides it and consumes the
        // event; all other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
        		&& event.getAction() == KeyEvent.ACTION_DOWN 
                    && keyboardView.isKeyboardShowing()) {
        	keyboardView.hideKeyboard();
             isProcess = true;
            
        }else{
    		isProcess = super.dispatchKeyEvent(event);
    	}
        return isProcess;
    }
	private class DoFillInfo  extends BaseAsyncTask{

		public DoFillInfo(Context context,
				Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try{
				// A dismiss failure is only logged, so result handling still runs.
				progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			// A cancelled task does nothing further after closing the dialog.
			if (isCancelled()){
				return;
			}
			// On success the response identity becomes the device id and the push id is uploaded.
			// If respdata or driver is missing, a toast is shown but the home screen still opens.
			if (Helper.check(result)) {
				SJYZLog.v("RESULT", result.toString());
				String identity = result.optJSONObject("respdata").optString("identity");
				app.setDeviceId(identity);
				app.uploadPushId();
				JSONObject respdata = result.optJSONObject("respdata");
				long time  = result.optLong("time");
				if(respdata!=null&&respdata.optJSONObject("driver")!=null){
					JSONObject driverJb = respdata.optJSONObject("driver");
					
					driverInfo = new DriverInfo();
					// 得到个人信息之后进行后续操作
					driverInfo.setRecid(driverJb.optString("recid"));
					driverInfo.setIdentityState(driverJb.optInt("identitystate",0));
					driverInfo.setVehiclelicState(driverJb.optInt("vehiclelicstate",0));
					driverInfo.setName(driverJb.optString("name", ""));
					driverInfo.setTelephone(share.getValuesByKey("telephone"));
					driverInfo.setPlateNo(driverJb.optString("plateno"));
					driverInfo.setCarTypeName(driverJb.optString("cartype"));
					driverInfo.setCarTypeCode(driverJb.optString("cartypecode"));
					driverInfo.setLoad(driverJb.optDouble("load"));
					driverInfo.setSizeLength(driverJb.optDouble("carlength"));
					driverInfo.setResident(driverJb.optString("resident"));
					driverInfo.setHxpwd(driverJb.optString("hxpwd"));
					
					app.setDriverInfo(driverInfo);
					app.setServerTime(time);
					app.setHXPwd(driverInfo.getHxpwd());
					// Marks the profile as filled and mirrors its fields into shared prefs
					// alongside the in-memory DriverInfo.
					share.saveValues("hasFilledInfo", "1");
					// 后续操作
					share.saveValues("name", driverJb.optString("name", ""));
					share.saveValues("plateNo", driverJb.optString("plateno"));
					share.saveValues("resident", driverJb.optString("resident"));
					share.saveValues("carTypeCode", driverJb.optString("cartypecode"));
					share.saveValues("carTypeName", driverJb.optString("cartype"));
					share.saveValues("sizeLength", Double.toString(driverJb.optDouble("carlength")));
					share.saveValues("load", Double.toString(driverJb.optDouble("load")));
					share.saveValues("vehiclelicState", Integer.toString(0));
					share.saveValues("identityState", Integer.toString(0));
					share.saveValues("id", respdata.optString("identity"));
					share.saveValues("hxpwd", driverJb.optString("hxpwd"));

					SJYZApp.getInstance().setUserName(driverInfo.getRecid());
				 	// The chat login is asynchronous; the home screen is started and this activity
				 	// finished without waiting for it.
				 	initHXChat(driverInfo.getRecid(), app.getHXPwd());
				}else{
					T.showShort(RegistMoreInfoActivity.this,TOAST_SERVER_ERROR);
				}
				Intent in = new Intent();
				in.setClass(RegistMoreInfoActivity.this, SJYZActivity.class);
				
				RegistMoreInfoActivity.this.startActivity(in);
				RegistMoreInfoActivity.this.finish();
			} else {
				T.showShort(RegistMoreInfoActivity.this, Helper.getErrReason(result));
			}
		}
	}
	/**
	 * 车长、载重输入框文本改变监听器。</br>
	 * 内容：</br>
	 * 没有小数点（或小数点在首位）时，最多保留两位字符；</br>
	 * 有小数点时，小数点后最多保留一位。</br>
	 * */
	private class MyTextWathcer implements TextWatcher{

        
        @Override
        public void afterTextChanged(Editable edt) {
            String temp = edt.toString();	
            int posDot = temp.indexOf(".");
            // posDot <= 0 covers both "no dot" (-1) and "dot first" (0). More than two characters
            // drops the last one, so "123" becomes "12" and ".123" becomes ".12".
            if (posDot <= 0){
            	if(temp.length()>2){
            		edt.delete(temp.length()-1, temp.length());    
            	}
            }else{
            	// Allows one digit after the dot: "3.25" has posDot 1, and 4 - 1 - 1 = 2 > 1, so
            	// delete(3,4) gives "3.2".
            	if((temp.length() - posDot - 1)>1)
                {
            		edt.delete(posDot + 2, posDot + 3);                    
                }
            	
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {           
            
        }

        
    }

	
	
}
