/*
 * Hosts every ordering, registration, login and MV playback screen in one activity, and picks
 * which one to build from the "ReqType" and "payMode" intent extras that showActivityDefault or
 * showActivitySMS set. start() builds the view for the request type. Some types build it at once
 * and let updateView fetch an order policy on a worker thread; others first query EnablerInterface
 * on a background thread and then post the view to mUIHandler. The overridden setContentView
 * records each shown view on one of three stacks, chosen by request type, so popView and
 * popOwnRingView can go back or finish. Every outcome ends in closeActivity, which finishes on the
 * UI thread and hands one Result to the static callback.
 */
package com.cmsc.cmmusic.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderPolicy.OrderPolicyType;
import com.cmsc.cmmusic.common.data.OrderPolicy.OrderType;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.RegistRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ServiceExInfo;
import com.cmsc.cmmusic.common.data.UserInfo;
import com.cmsc.cmmusic.init.NetMode;

import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <p>Title: CMMusicActivity.java</p>
 * <p>Class introduction:all the views will be managed here </p>
 *
 */
public final class CMMusicActivity extends Activity
{
	private static final String LOG_TAG = "CMMusicActivity";
	
	/**
	 * 视频标清
	 */
	static final int SD = 100;
	/**
	 * 视频高清
	 */
	static final int HD = 101;
	/**
	 * 视频多比特率
	 */
	static final int DB = 102;
	
	/**
	 * 启动标志 定制包月，popup订购
	 */
	static final int PAYMODE_DEFAULT = 0;
	/**
	 * 启动标志 短信订购
	 */
	static final int PAYMODE_SMS = 1;

	/**
	 * 正版下载入口类型
	 */
	static final int TYPE_FULL_SONG = 1;
	/**
	 * 彩铃试听/订购入口类型
	 */
	static final int TYPE_RING_BACK = 2;
	/**
	 * 震铃订购入口类型
	 */
	static final int TYPE_VIBRATE_RING = 3;
	/**
	 * 彩铃功能开通入口类型
	 */
	static final int TYPE_OPEN_RINGBACK = 4;
	/**
	 * 彩铃赠送入口类型
	 */
	static final int TYPE_GIVE_RINGBACK = 5;
	/**
	  * 开通会员入口类型
	  */
	static final int TYPE_OPEN_MEMBER = 6;
	/**
	  * 开通按月包月入口类型
	  */
	static final int TYPE_OPEN_SONGMONTH = 7;
	/**
	  * 无手机号登录入口类型
	  */
	static final int TYPE_PHONE_NO_LOGIN = 8;
	/**
	 * 彩铃开通检测入口类型
	 */
	static final int TYPE_CRBT_CHECK_OPEN = 9;
	/**
	 * CP包月入口类型
	 */
	static final int TYPE_OPEN_CPMONTH = 10;
	/**
	 * 融合注册入口类型
	 */
	static final int TYPE_REGIST = 11;
	/**
	 * 融合登录入口类型
	 */
	static final int TYPE_LOGIN = 12;
	/**
	 * 融合账户转换入口类型
	 */
	static final int TYPE_TRANSFER = 13;
	/**
	 * CP正版下载入口类型
	 */
	static final int TYPE_CP_FULL_SONG = 14;
	/**
	 * CP震铃入口类型
	 */
	static final int TYPE_CP_VIBRATE_RING = 15;
	/**
	 * 自有彩铃入口类型
	 */
	static final int TYPE_OWN_RINGBACK = 16;
	/**
	 * MV包月入口类型
	 */
	static final int TYPE_MV_MONTH = 17;
	/**
	 * MV下载入口类型
	 */
	static final int TYPE_MV_DOWNLOAD = 18;
	/**
	 * 单曲包月入口类型
	 */
	static final int TYPE_EXCLUSIVE = 19;
	/**
	 * 开通个性化彩铃引导入口类型
	 */
	static final int TYPE_KEY_ORDER_OWN_RING_MONTH = 20;
	/**
	 * 个性化彩铃包月入口类型
	 */
	static final int TYPE_OWN_RING_MONTH = 21;
	/**
	 * 彩铃引导开通包月入口类型
	 */
	static final int TYPE_RINGBACK_AUTO_OPEN_MUMBER = 22;
	/**
	 * 彩铃引导开通彩铃入口类型
	 */
	static final int TYPE_RINGBACK_AUTO_OPEN_RINGBACK = 23;
	/**
	 * 数字专辑购买入口类型
	 */
	static final int TYPE_ORDER_DIGITAL_ALBUM = 24;
	/**
	 * 数字专辑赠送入口类型
	 */
	static final int TYPE_GIVE_DIGITAL_ALBUM = 25;
	/**
	 * 数字专辑引导开通彩铃入口类型
	 */
	static final int TYPE_DIGITAL_ALBUM_AUTO_OPEN_RINGBACK = 26;
	/**
	 * 数字专辑引导开通包月入口类型
	 */
	static final int TYPE_DIGITAL_ALBUM_AUTO_OPEN_MUMBER = 27;
	
	/**
	 * Request type for OpenBjhyView; start() orders it through updateView with
	 * OrderPolicyType.openBjhy, no music ID and no user-info lookup.
	 */
	static final int TYPE_OPEN_BJHY = 28;
	
	/**
	 * Request type that first calls EnablerInterface.queryCrbtMonth; only a "300002" result code
	 * goes on to OpenCrbtMonthView, and any other code closes the activity with that code and
	 * message.
	 */
	static final int TYPE_OPEN_RINGBACK_MONTH = 29;
	
	
	/** mCurCallback为当前的callback */
	private static volatile CMMusicCallback mCurCallback = null;
	/**mCurActivity为当前的Activity*/
	public static CMMusicActivity mCurActivity;
	/**UI线程的handler*/
	private Handler mUIHandler = new Handler();
	/**进度条的句柄*/
	private ProgressDialog mProgress = null;
	/**结果对话框的句柄*/
	private Dialog resultDialog;
	/**View栈的句柄*/
	private volatile Stack<BaseView> viewStack;
	/**LoginView栈的句柄*/
	private volatile Stack<LinearLayout> loginViewStack;
	/**自有彩铃View栈的句柄*/
	private volatile Stack<ViewGroup> ownRingViewStack;

	/**
	 * Written by the worker threads of TYPE_KEY_ORDER_OWN_RING_MONTH and TYPE_OWN_RING_MONTH; when
	 * not null, its message is copied into extraInfo under "isOwnRingOrderMonthUser" before the
	 * view is built.
	 */
	private  Result isOwnRingOrderMonthUserResult;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Picks between landscape MV playback and the portrait ordering flow. The video branch
		// never calls start(), so in that branch the three view stacks stay null and mCurActivity
		// is not set.
		super.onCreate(savedInstanceState);
		this.setTitle("中国移动无线音乐平台");

		// The display size alone decides the branch: for example 1280x720 with ReqType
		// TYPE_MV_DOWNLOAD plays the video, while 720x1280 with the same type goes to the portrait
		// ordering view.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		if (screenWidth > screenHeight && getIntent().getIntExtra("ReqType", -1) == TYPE_MV_DOWNLOAD) { // 横屏播放MV
				final MyVideoView vv = new MyVideoView(this);
				vv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				setContentView(vv);

				MediaController controller = new MediaController(this);
				vv.setMediaController(controller);
				
				// The progress dialog shown once the path is set is hidden only after the player
				// is prepared, and only then does playback start.
				vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						hideProgressBar();
						vv.start();
					}
				});
			
				// Returning true tells MediaPlayer the error was handled, so the empty completion
				// listener is not called after an error.
				vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						finish();
						showToast("播放异常啦！");
						hideProgressBar();
						return true;
					}
				});
				
			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {

					}
				});
			// The play URI is read from PreferenceUtil; a null or blank value shows a toast and
			// finishes instead of playing.
			String playUri = PreferenceUtil.getPlayUri(this);
			if (playUri != null &&playUri.trim().length()>0) {
				vv.setVideoPath(playUri);
				showProgressBar("正在加载视频...");
			} else {
				showToast("播放地址异常！");
				finish();
			}
			
		} else { // 竖屏
			// Portrait is locked for all ordering screens. Pan mode keeps focused input fields
			// visible above the keyboard. start() runs before mCurActivity is assigned.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			start();
			mCurActivity = this;
		}
			
	}

	void start() {
		// Fresh stacks are made on every call, so views from an earlier run are dropped and
		// setContentView always pushes onto these instances.
		viewStack = new Stack<BaseView>();
		loginViewStack = new Stack<LinearLayout>();
		ownRingViewStack = new Stack<ViewGroup>();

		final int payMode = getIntent().getIntExtra("payMode", PAYMODE_DEFAULT);
		// ExtraInfo must be present, because its values are read without a null check before the
		// switch.
		final Bundle extraInfo = getIntent().getBundleExtra("ExtraInfo");
		final String curMusicID = extraInfo.getString("MusicId");
		final boolean prioritySendSms = extraInfo.getBoolean("PrioritySMS");
		// An absent or unknown ReqType gives -1 or a value no case matches, so nothing is shown
		// and no thread is started.
		final int curReqType = getIntent().getIntExtra("ReqType", -1);
		switch (curReqType)
		{
		// Simple order types build their view first and let updateView fill it when the policy
		// arrives; the last argument says whether user info is fetched as well.
		case TYPE_FULL_SONG:
			FullSongView fullSongView = new FullSongView(this, extraInfo);
			updateView(payMode, OrderPolicyType.fullSong, curMusicID, prioritySendSms, fullSongView, false);
			break;

		case TYPE_RING_BACK:
			RingbackOrderView ringbackOrderView = new RingbackOrderView(this, extraInfo);
			updateView(payMode, OrderPolicyType.ringback, curMusicID, prioritySendSms, ringbackOrderView, false);
			break;

		case TYPE_VIBRATE_RING:
			VibrateRingOrderView vibrateRingOrderView = new VibrateRingOrderView(this, extraInfo);
			updateView(payMode, OrderPolicyType.vibrateRing, curMusicID, prioritySendSms, vibrateRingOrderView, false);
			break;

		case TYPE_OPEN_RINGBACK:
			// The policy check runs on a worker thread. Result codes "000000" and "100100" both
			// lead to RingbackOpenView, which then fetches its own openRingback policy through
			// updateView; any other code closes with that code and message.
			showProgressBar("数据加载中...");
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, curMusicID, OrderPolicyType.checkRingbackOpen, prioritySendSms);
						if(!"000000".equals(policy.getResCode()) && !"100100".equals(policy.getResCode())){
							OrderResult result = new OrderResult();
							result.setResCode(policy.getResCode());
							result.setResMsg(policy.getResMsg());
							closeActivity(result);
							return;
						}
						
							mUIHandler.post(new Runnable() {
								public void run() {
									RingbackOpenView ringbackOpenView = new RingbackOpenView(CMMusicActivity.this, extraInfo);
									updateView(payMode, OrderPolicyType.openRingback, curMusicID, prioritySendSms, ringbackOpenView, false);
								}
							});
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any exception closes with a null result. The finally block hides the
						// progress dialog even after the early return above.
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}
				}
			}.start();
			break;

		case TYPE_GIVE_RINGBACK:
			GiveRingbackView giveRingbackView = new GiveRingbackView(this, extraInfo);
			updateView(payMode, OrderPolicyType.ringback, curMusicID, prioritySendSms, giveRingbackView, false);
			break;

		case TYPE_OPEN_MEMBER:
			// Member and song-month types have no music ID, so null is passed, and they ask
			// updateView to attach user info to the policy.
			OpenMemberView openMemberView = new OpenMemberView(this, extraInfo);
			updateView(payMode, OrderPolicyType.openMember, null, prioritySendSms, openMemberView, true);
			break;

		case TYPE_OPEN_SONGMONTH:
			OpenSongMonthView openSongMonthView = new OpenSongMonthView(this, extraInfo);
			updateView(payMode, OrderPolicyType.openSongMonth, null, prioritySendSms, openSongMonthView, true);
			break;

		case TYPE_PHONE_NO_LOGIN:
			showPhoneNoLoginAuthView();
			break;

		case TYPE_CRBT_CHECK_OPEN:
			showCrbtOpenCheckView();
			break;

		case TYPE_OPEN_CPMONTH:
			// CP monthly ordering looks up the service info first and then the order policy for
			// the same serviceId. Each failure closes the activity, so the view is built only when
			// both succeed.
			showProgressBar("数据加载中...");
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						final String serviceId = extraInfo.getString("serviceId");
				        ServiceExInfo serviceExInfo = EnablerInterface.getServiceEx(CMMusicActivity.this, serviceId);
				        // A null service info closes silently. A non-null resCode on service info
				        // counts as an error: its message is toasted and the activity is closed.
				        if(serviceExInfo == null) {
				        	closeActivity(null);
				        	return;
				        } else if(serviceExInfo.getResCode() != null) {
				        	hideProgressBar();
				        	showToast(serviceExInfo.getResMsg());
				        	closeActivity(null);
				        	return;
				        }
				        
				        OrderPolicyType policyType = OrderPolicyType.openCPMonth;
				        // A prodType of "1" switches the policy lookup to openAssociateMember; any
				        // other value, including none, keeps openCPMonth.
				        if("1".equals(extraInfo.getString("prodType"))) {
				        	policyType = OrderPolicyType.openAssociateMember;
				        }
				
				        OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, serviceId, policyType, prioritySendSms);

				        if(policy == null) {
				        	closeActivity(null);
				        	return;
				        }

				        if(!"000000".equals(policy.getResCode())) {
				        	hideProgressBar();
				        	showToast(policy.getResMsg());
				        	closeActivity(null);
				        	return;
				        }

				        // The sale price comes from EnablerInterface.getPrice, using the policy
				        // and the list price, and the biz code comes from the policy. Both are
				        // stored on serviceExInfo, which is then passed to OpenCPMonthView inside
				        // extraInfo.
				        serviceExInfo.setSalePrice(EnablerInterface.getPrice(policy, serviceExInfo.getPrice()));
				        serviceExInfo.setBizCode(EnablerInterface.getBizCode(policy));
				        Log.d("serviceExInfo", serviceExInfo.toString());
				        extraInfo.putSerializable("serviceExInfo", serviceExInfo);
						
						// The view is set directly rather than through updateView, and
						// setContentView keeps TYPE_OPEN_CPMONTH views off every stack.
						mUIHandler.post(new Runnable() {
							public void run() {
								OpenCPMonthView openCPMonthView = new OpenCPMonthView(CMMusicActivity.this, extraInfo);
								setContentView(openCPMonthView);
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}
				}
			}.start();
			break;

		case TYPE_REGIST:
			// Registration posts an empty body to the member check endpoint and parses the XML
			// reply with XmlPullParserUtils.getRegistResult.
			showProgressBar("数据加载中...");
			new Thread(){
				@Override
				public void run() {
					try {
						final String url = "http://203.0.113.10:95/sdkServer/1.0/pay/member/check";
						String body = "";

						// 解析融合注册返回XML
						final RegistRsp rsp = XmlPullParserUtils.getRegistResult(HttpPostCore.httpConnection(CMMusicActivity.this, url, body));
						if(!"000000".equals(rsp.getResCode())) {
							OrderResult result = new OrderResult();
							result.setResCode(rsp.getResCode());
							result.setResMsg(rsp.getResMsg());
							closeActivity(result);
						} else {
							// isExistent is trimmed first. "0" shows RegistView and "1" shows
							// AlreadyRegistView with the mobile number; any other value posts no
							// view, and only the progress dialog is hidden.
							String isExistent = rsp.getIsExistent().trim();
							if("0".equals(isExistent)) {
								mUIHandler.post(new Runnable() {
									public void run() {
										showRegistView();
									}
								});
							} else if("1".equals(isExistent)) {
								mUIHandler.post(new Runnable() {
									public void run() {
										showAleradayRegistView(rsp);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeActivity(null);
					} finally {
						hideProgressBar();
					}
					
				}
			}.start();
			break;

		case TYPE_LOGIN:
			// Login and transfer views are shown at once. setContentView pushes login views onto
			// loginViewStack and keeps transfer views off every stack.
			showLoginView();
			break;

		case TYPE_TRANSFER:
			showTransferView(extraInfo);
			break;
			
		case TYPE_CP_FULL_SONG:
			// For the two CP types, updateView also fetches music info by music ID and attaches it
			// to the policy before updating the view.
			CPFullSongView cpfullSongView = new CPFullSongView(this, extraInfo);
			updateView(payMode, OrderPolicyType.cpFullSong, curMusicID, prioritySendSms, cpfullSongView, false);
			break;
			
		case TYPE_CP_VIBRATE_RING:
			CPVibrateRingOrderView cpVibrateRingOrderView = new CPVibrateRingOrderView(this, extraInfo);
			updateView(payMode, OrderPolicyType.cpVibrateRing, curMusicID, prioritySendSms, cpVibrateRingOrderView, false);
			break;
			
		case TYPE_OWN_RINGBACK:
			// Own-ringback ordering accepts the same two result codes as ringback opening. A
			// verifyCode order type means phone-number login is needed, so PhoneNoLoginAuthView is
			// shown instead.
			showProgressBar("数据加载中...");
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, curMusicID, OrderPolicyType.checkRingbackOpen, prioritySendSms);
						
						if(!"000000".equals(policy.getResCode()) && !"100100".equals(policy.getResCode())){
						
							OrderResult result = new OrderResult();
							result.setResCode(policy.getResCode());
							result.setResMsg(policy.getResMsg());
							closeActivity(result);
							return;
						}
						if(OrderType.verifyCode == policy.getOrderType()) { //通过短信方式登录
							mUIHandler.post(new Runnable() {
								public void run() {
									showPhoneNoLoginAuthView();
								}
							});
						} else {
							// The policy's mobile number is stored as "phoneNum" for
							// OrderOwnRingView, which is built with mode 0 and pushed onto
							// ownRingViewStack by setContentView.
							extraInfo.putString("phoneNum", policy.getMobile());
							mUIHandler.post(new Runnable() {
								public void run() {
									OrderOwnRingView ownRingView = new OrderOwnRingView(CMMusicActivity.this, extraInfo, 0, policy);
									setContentView(ownRingView);
								}
							});
							
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}
				}
			}.start();
			break;
			
		case TYPE_MV_MONTH:
			// MV monthly ordering fetches one policy for the whole "serviceIds" array; codes
			// "000000" and "300002" continue and any other code closes with it.
			showProgressBar("数据加载中...");
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						MVMonthPolicy policy = EnablerInterface.getMvMonthPolicy(CMMusicActivity.this, extraInfo.getStringArray("serviceIds"), prioritySendSms);

						if(!"000000".equals(policy.getResCode()) && !"300002".equals(policy.getResCode())){
						
							OrderResult result = new OrderResult();
							result.setResCode(policy.getResCode());
							result.setResMsg(policy.getResMsg());
							closeActivity(result);
							return;
						}
						
						// Three order types lead three ways: verifyCode shows phone login, sms
						// closes with a null result, and any other type checks the order infos
						// before building OpenMvMonthView.
						if(MVMonthPolicy.OrderType.verifyCode == policy.getOrderType()) { //通过短信方式登录
							mUIHandler.post(new Runnable() {
								public void run() {
									showPhoneNoLoginAuthView();
								}
							});
						} else if(MVMonthPolicy.OrderType.sms == policy.getOrderType()) {
							closeActivity(null);
						} else {
							// A null order-info list and an all-open policy both close with the
							// policy's result code and a fixed message, so OpenMvMonthView is
							// built only when at least one monthly type can still be opened.
							if(policy.getmVOrderInfos() == null) {
								OrderResult result = new OrderResult();
								result.setResCode(policy.getResCode());
								result.setResMsg("未找到指定的包月类型！");
								closeActivity(result);
								return;
							}
							
							if(policy.isAllOpen()) {
								OrderResult result = new OrderResult();
								result.setResCode(policy.getResCode());
								result.setResMsg("指定的包月类型已开通！");
								closeActivity(result);
								return;
							}
							
							try
							{
								// A user-info result code of "301001" is replaced by a new
								// UserInfo with member level "0"; otherwise the response's own
								// user info is attached. Failures in this lookup leave the policy
								// without user info and do not stop the flow.
								GetUserInfoRsp rsp = EnablerInterface.getUserInfo(CMMusicActivity.this);
								if(rsp != null) {
									UserInfo userInfo = null;
									if("301001".equals(rsp.getResCode())) {
										userInfo = new UserInfo();
										userInfo.setMemLevel("0");
									} else {
										userInfo = rsp.getUserInfo();
									}
									policy.setUserInfo(userInfo);
								}
							} catch(Exception e) {
								e.fillInStackTrace();
							}
							
							mUIHandler.post(new Runnable() {
								public void run() {
									OpenMvMonthView openMvMonthView = new OpenMvMonthView(CMMusicActivity.this, extraInfo, policy);
									setContentView(openMvMonthView);
								}
							});
							
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}
				}
			}.start();
			break;
			
		case TYPE_MV_DOWNLOAD:
			// MV download orders by the "mvId" extra rather than "MusicId", and fetches user info
			// as well.
			MvDownLoadView mvDownLoadView = new MvDownLoadView(this, extraInfo);
		    updateView(payMode, OrderPolicyType.mvDownLoad, extraInfo.getString("mvId"), prioritySendSms, mvDownLoadView, true);
			break;
			
		case TYPE_EXCLUSIVE:
			// Runs the same service-info checks as CP monthly ordering but does no policy lookup;
			// ExclusiveOrderView receives the service info through extraInfo.
			showProgressBar("数据加载中...");
			new Thread() {
				@Override
				public void run() {
					try
					{
						ServiceExInfo serviceExInfo = EnablerInterface.getServiceEx(CMMusicActivity.this, extraInfo.getString("serviceId"));
						if(serviceExInfo == null) {
				        	closeActivity(null);
				        } else if(serviceExInfo.getResCode() != null) {
				        	hideProgressBar();
				        	showToast(serviceExInfo.getResMsg());
				        	closeActivity(null);
				        } else {
					        Log.d("serviceExInfo", serviceExInfo.toString());
					        extraInfo.putSerializable("serviceExInfo", serviceExInfo);
							mUIHandler.post(new Runnable() {
								@Override
								public void run() {
									ExclusiveOrderView exclusiveOrderView = new ExclusiveOrderView(CMMusicActivity.this, extraInfo);
									setContentView(exclusiveOrderView);
								}
							});
				        }
					}
					catch (Exception e)
					{
						e.printStackTrace();
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}

				}
			}.start();
			break;
			
		case TYPE_KEY_ORDER_OWN_RING_MONTH:
			// Two stages run in order. First the own-ring monthly lookup, whose IO or XML failure
			// only leaves the field unchanged. Then the ringback-open policy, user info and the
			// open-own-ringback policy, any of whose failures closes the activity.
			showProgressBar("数据加载中...");
			new Thread()
			{

				@Override
				public void run()
				{
					try {
							isOwnRingOrderMonthUserResult = EnablerInterface.getIsOwnRingOrderMonthUserRsp(CMMusicActivity.this);

						if(isOwnRingOrderMonthUserResult != null) {
							boolean isOwnRingOrderMonthUser  = "000000".equals(isOwnRingOrderMonthUserResult.getResCode());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}

					try
					  {
						OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, curMusicID, OrderPolicyType.checkRingbackOpen, prioritySendSms);

						if(!"000000".equals(policy.getResCode()) && !"100100".equals(policy.getResCode())){
							OrderResult result = new OrderResult();
							result.setResCode(policy.getResCode());
							result.setResMsg(policy.getResMsg());
							closeActivity(result);
						  return;
						}

						try
						{
							GetUserInfoRsp rsp = EnablerInterface.getUserInfo(CMMusicActivity.this);
							if(rsp != null) {
								UserInfo userInfo = null;
								if("301001".equals(rsp.getResCode())) {
									userInfo = new UserInfo();
									userInfo.setMemLevel("0");
								} else {
									userInfo = rsp.getUserInfo();
								}
								policy.setUserInfo(userInfo);
							}
						} catch(Exception e) {
							e.fillInStackTrace();
						}
						
						extraInfo.putString("phoneNum", policy.getMobile());
						if (isOwnRingOrderMonthUserResult != null)
							extraInfo.putString("isOwnRingOrderMonthUser",isOwnRingOrderMonthUserResult.getResMsg());
						// setOwnRingbackOpenPolicy has already closed the activity when it returns
						// false, so this thread only has to stop.
						if (!setOwnRingbackOpenPolicy(policy))
							return;
						mUIHandler.post(new Runnable() {
							public void run() {
								KeyOrderOwnRingMonthView keyOrderOwnRingMonthView = new KeyOrderOwnRingMonthView(CMMusicActivity.this, extraInfo, KeyOrderOwnRingMonthView.KEY_ORDER_OWN_RING_MONTH_MODE, policy);
								setContentView(keyOrderOwnRingMonthView);
							}
						});
					  }
					  catch (Exception e)
					  {
						  e.printStackTrace();
						  closeActivity(null);
					  }
					  finally {
							hideProgressBar();
						}
				}
			}.start();
			break;
			
		case TYPE_OWN_RING_MONTH:
			// Same sequence as the key-order case above, but KeyOrderOwnRingMonthView is built in
			// OWN_RING_MONTH_MODE.
			showProgressBar("数据加载中...");
			new Thread()
			{

				@Override
				public void run()
				{
					try {
						isOwnRingOrderMonthUserResult = EnablerInterface.getIsOwnRingOrderMonthUserRsp(CMMusicActivity.this);

						if(isOwnRingOrderMonthUserResult != null) {
							boolean isOwnRingOrderMonthUser  = "000000".equals(isOwnRingOrderMonthUserResult.getResCode());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}

					try
					{
						OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, curMusicID, OrderPolicyType.checkRingbackOpen, prioritySendSms);

						if (!"000000".equals(policy.getResCode()) && !"100100".equals(policy.getResCode())) {
							OrderResult result = new OrderResult();
							result.setResCode(policy.getResCode());
							result.setResMsg(policy.getResMsg());
							closeActivity(result);
							return;
						}

						try
						{
							GetUserInfoRsp rsp = EnablerInterface.getUserInfo(CMMusicActivity.this);
							if(rsp != null) {
								UserInfo userInfo = null;
								if("301001".equals(rsp.getResCode())) {
									userInfo = new UserInfo();
									userInfo.setMemLevel("0");
								} else {
									userInfo = rsp.getUserInfo();
								}
								policy.setUserInfo(userInfo);
							}
						} catch(Exception e) {
							e.fillInStackTrace();
						}
						
						extraInfo.putString("phoneNum", policy.getMobile());
						if (isOwnRingOrderMonthUserResult != null)
							extraInfo.putString("isOwnRingOrderMonthUser",isOwnRingOrderMonthUserResult.getResMsg());
						
						if (!setOwnRingbackOpenPolicy(policy))
							return;
						
						mUIHandler.post(new Runnable() {
							public void run() {
								KeyOrderOwnRingMonthView keyOrderOwnRingMonthView = new KeyOrderOwnRingMonthView(CMMusicActivity.this, extraInfo, KeyOrderOwnRingMonthView.OWN_RING_MONTH_MODE, policy);
								setContentView(keyOrderOwnRingMonthView);
							}
						});
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						closeActivity(null);
					}
					finally {
						hideProgressBar();
					}
				}
			}.start();
			
			break;
			
		case TYPE_RINGBACK_AUTO_OPEN_MUMBER:
			// Auto-open variants reuse the ringback policy type, and the digital-album variants
			// below all use the digitalAlbum policy type, so only the view class differs between
			// them.
			AutoOpenMemberOrderRingbackView autoOpenMemberOrderRingbackView = new AutoOpenMemberOrderRingbackView(this, extraInfo);
			updateView(payMode, OrderPolicyType.ringback, curMusicID, prioritySendSms, autoOpenMemberOrderRingbackView, false);
			break;
			
		case TYPE_RINGBACK_AUTO_OPEN_RINGBACK:
			AutoOpenRingbackOrderRingbackView autoOpenRingbackOrderRingbackView = new AutoOpenRingbackOrderRingbackView(this, extraInfo);
			updateView(payMode, OrderPolicyType.ringback, curMusicID, prioritySendSms, autoOpenRingbackOrderRingbackView, false);
			break;
			
		case TYPE_ORDER_DIGITAL_ALBUM:
			DigitalAlbumOrderView digitalAlbumOrderView = new DigitalAlbumOrderView(this, extraInfo);
			updateView(payMode, OrderPolicyType.digitalAlbum, curMusicID, prioritySendSms, digitalAlbumOrderView, false);
			break;
			
		case TYPE_GIVE_DIGITAL_ALBUM:
			DigitalAlbumGiveView digitalAlbumGiveView = new DigitalAlbumGiveView(this, extraInfo);
			updateView(payMode, OrderPolicyType.digitalAlbum, curMusicID, prioritySendSms, digitalAlbumGiveView, false);
			break;
			
		case TYPE_DIGITAL_ALBUM_AUTO_OPEN_RINGBACK:
			AutoOpenRingbackOrderDigitalAlbumView autoOpenRingbackOrderDigitalAlbumView = new AutoOpenRingbackOrderDigitalAlbumView(this, extraInfo);
			updateView(payMode, OrderPolicyType.digitalAlbum, curMusicID, prioritySendSms, autoOpenRingbackOrderDigitalAlbumView, false);
			break;
			
		case TYPE_DIGITAL_ALBUM_AUTO_OPEN_MUMBER:
			AutoOpenMemberOrderDigitalAlbumView autoOpenMemberOrderDigitalAlbumView = new AutoOpenMemberOrderDigitalAlbumView(this, extraInfo);
			updateView(payMode, OrderPolicyType.digitalAlbum, curMusicID, prioritySendSms, autoOpenMemberOrderDigitalAlbumView, false);
			break;
			
		case TYPE_OPEN_BJHY:
			OpenBjhyView openBjhyView = new OpenBjhyView(this, extraInfo);
			updateView(payMode, OrderPolicyType.openBjhy, null, prioritySendSms, openBjhyView, false);
			break;
			
		case TYPE_OPEN_RINGBACK_MONTH:
			// queryCrbtMonth runs off the UI thread. A null result closes silently; on "300002"
			// the open view is built on the UI thread and its policy is then fetched through
			// updateView.
			showProgressBar("数据加载中...");
			new Thread() {

				@Override
				public void run() {
					try {
						Result result = EnablerInterface.queryCrbtMonth(CMMusicActivity.this, curMusicID);
						if(result == null) {
							closeActivity(null);
						} else if("300002".equals(result.getResCode())) {
							mUIHandler.post(new Runnable() {
								public void run() {
									OpenCrbtMonthView openCrbtMonthView = new OpenCrbtMonthView(CMMusicActivity.this, extraInfo);
									updateView(payMode, OrderPolicyType.openRingbackMonth, curMusicID, prioritySendSms, openCrbtMonthView, false);
								}
							});
						} else {
							OrderResult orderResult = new OrderResult();
							orderResult.setResCode(result.getResCode());
							orderResult.setResMsg(result.getResMsg());
							closeActivity(orderResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeActivity(null);
					} finally {
						hideProgressBar();
					}
				}
		    	
		    }.start();
			
			break;
			
		}
	}
	
	@Override
	public void setContentView(View view) {
		// Routes each shown view by ReqType. Login views go onto loginViewStack and own-ringback
		// views onto ownRingViewStack. Register, transfer and the five direct-view types go onto
		// no stack, and all others go onto viewStack, so views shown for those types must be
		// BaseView instances or the cast fails.
		super.setContentView(view);

		if(getIntent().getIntExtra("ReqType", -1) != TYPE_REGIST) {
			if(getIntent().getIntExtra("ReqType", -1) == TYPE_LOGIN) {
				loginViewStack.push((LinearLayout)view);
			} else if(getIntent().getIntExtra("ReqType", -1) != TYPE_TRANSFER) {
				if(getIntent().getIntExtra("ReqType", -1) == TYPE_OWN_RINGBACK) {
					ownRingViewStack.push((ViewGroup)view);
				} else if(getIntent().getIntExtra("ReqType", -1) != TYPE_MV_DOWNLOAD &&
						getIntent().getIntExtra("ReqType", -1) != TYPE_EXCLUSIVE &&
						getIntent().getIntExtra("ReqType", -1) != TYPE_OPEN_CPMONTH &&
						getIntent().getIntExtra("ReqType", -1) != TYPE_OWN_RING_MONTH &&
						getIntent().getIntExtra("ReqType", -1) != TYPE_KEY_ORDER_OWN_RING_MONTH) {
					viewStack.push((BaseView)view);
				}
			}
		}
	}
	
	BaseView popView(Result mCallbackRet)
	{
		// Removes the top view. When the stack is empty afterwards, it closes with the given
		// result and returns null. Otherwise it shows element 0, the first view pushed: for
		// example, [A,B,C] becomes [A,B] and A is shown. It uses super.setContentView so the view
		// is not pushed again.
		viewStack.pop();
		if (viewStack.size() == 0)
		{
			closeActivity(mCallbackRet);
			return null;
		}
		else
		{
			final BaseView rootView = viewStack.get(0);
			mUIHandler.post(new Runnable() {
				public void run() {
					CMMusicActivity.super.setContentView(rootView);
				}
			});
			return rootView;
		}
	}
	
	ViewGroup popOwnRingView(Result mCallbackRet)	{
		// Same pop-and-return rule as popView, applied to ownRingViewStack.
		ownRingViewStack.pop();
		if (ownRingViewStack.size() == 0)
		{
			closeActivity(mCallbackRet);
			return null;
		}
		else
		{
			final ViewGroup rootView = ownRingViewStack.get(0);
			mUIHandler.post(new Runnable() {
				public void run() {
					CMMusicActivity.super.setContentView(rootView);
				}
			});
			return rootView;
		}
	}

	void updateView(final int payMode, final OrderPolicyType orderPolicyType, final String curMusicID, final boolean prioritySendSms, final OrderView orderView, final boolean getUserInfo)
	{
		// The view is set, and so pushed, before the policy is known, so it is already visible
		// while the progress dialog shows.
		this.setContentView(orderView);

		switch (payMode)
		{
		case PAYMODE_DEFAULT:
			showProgressBar("数据加载中...");
			// Default mode fetches the policy on a worker thread. A null policy closes silently.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						OrderPolicy policy = EnablerInterface.getOrderPolicy(CMMusicActivity.this, curMusicID, orderPolicyType, prioritySendSms);
						if(policy == null) {
							closeActivity(null);
							return;
						}

						int reqType = getIntent().getIntExtra("ReqType", -1);
						
						// A non-"000000" code is tolerated in only two cases, "100100" for
						// TYPE_OPEN_RINGBACK and "300002" for TYPE_OPEN_CPMONTH, which still
						// update the view; every other code closes with it.
						if(!"000000".equals(policy.getResCode())) {
							if(reqType == TYPE_OPEN_RINGBACK && "100100".equals(policy.getResCode())) {
								orderView.updateView(policy);
							} else if(reqType == TYPE_OPEN_CPMONTH && "300002".equals(policy.getResCode())) {
								orderView.updateView(policy);
							} else {
								OrderResult result = new OrderResult();
								result.setResCode(policy.getResCode());
								result.setResMsg(policy.getResMsg());
								closeActivity(result);
							}
							
						} else {
						
							// CP types also need music info. A failing code closes the activity,
							// and null music info leaves the policy unchanged.
							if(reqType == TYPE_CP_FULL_SONG || reqType == TYPE_CP_VIBRATE_RING) {
								MusicInfoResult musicInfoResult = MusicQueryInterface.getMusicInfoByMusicId(CMMusicActivity.this, curMusicID);
								if(!"000000".equals(musicInfoResult.getResCode())) {
									OrderResult result = new OrderResult();
									result.setResCode(musicInfoResult.getResCode());
									result.setResMsg(musicInfoResult.getResMsg());
									closeActivity(result);
									return;
								}
								
								MusicInfo musicInfo = musicInfoResult.getMusicInfo();	
								
								if(musicInfo != null) {
									policy.setMusicInfo(musicInfo);
								}
							}
							
							// A verifyCode order type replaces the order view with the
							// phone-number login view instead of updating it.
							if(OrderType.verifyCode == policy.getOrderType()) { //通过短信方式登录
								mUIHandler.post(new Runnable() {
									public void run() {
										showPhoneNoLoginAuthView();
									}
								});
							} else {
								if(getUserInfo) {
									try
									{
										GetUserInfoRsp rsp = EnablerInterface.getUserInfo(CMMusicActivity.this);
										if(rsp != null) {
											UserInfo userInfo = null;
											if("301001".equals(rsp.getResCode())) {
												userInfo = new UserInfo();
												userInfo.setMemLevel("0");
											} else {
												userInfo = rsp.getUserInfo();
											}
											policy.setUserInfo(userInfo);
										}
									} catch(Exception e) {
										e.fillInStackTrace();
									}
								}
								orderView.updateView(policy);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any exception in this thread falls back to an SMS-type policy, so the
						// view still updates instead of the activity closing.
						OrderPolicy policy = new OrderPolicy();
						policy.setOrderType(OrderType.sms);
						orderView.updateView(policy);
					} finally {
						hideProgressBar();
					}
				}
			}.start();

			break;

		case PAYMODE_SMS:
			// SMS mode does no network call and updates the view at once on the caller's thread
			// with an SMS-type policy.
			OrderPolicy policy = new OrderPolicy();
			policy.setOrderType(OrderType.sms);
			orderView.updateView(policy);
			break;

		}
	}

	private void showPhoneNoLoginAuthView() {
		// These helpers build a view, with a null bundle unless one is needed, and hand it to the
		// overriding setContentView so it lands on the stack its request type chooses.
		PhoneNoLoginAuthView phoneNoLoginAuthView = new PhoneNoLoginAuthView(this, null);
		this.setContentView(phoneNoLoginAuthView);
	}
	
	private void showCrbtOpenCheckView() {
		CrbtOpenCheckView crbtOpenCheckView = new CrbtOpenCheckView(this, null);
		this.setContentView(crbtOpenCheckView);
	}

	private void showRegistView() {
		RegistView registView = new RegistView(this, null);
		this.setContentView(registView);
	}
	
	private void showAleradayRegistView(RegistRsp rsp) {
		Bundle bundle = new Bundle();
		bundle.putString("mobile", rsp.getMobile());
		AlreadyRegistView alreadyRegistView = new AlreadyRegistView(this, bundle);
		this.setContentView(alreadyRegistView);
	}

	private void showLoginView() {
		LoginView loginView = new LoginView(this, null);
		this.setContentView(loginView);
	}

	private void showTransferView(Bundle bundle) {
		TransferView transferView = new TransferView(this, bundle);
		this.setContentView(transferView);
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismisses any progress dialog so it does not outlive the window. mCurActivity is cleared
		// only when it still points to this instance, so a newer activity's reference is kept.
		super.onDestroy();
		if (mProgress != null)
			mProgress.dismiss();
		if (mCurActivity == this)
			mCurActivity = null;
	}

	static void showActivitySMS(Context mContext, Bundle info, int type)
	{
		// Does not touch mCurCallback, so a callback stored by an earlier showActivityDefault call
		// stays in place.
		Intent newAct = new Intent(mContext, CMMusicActivity.class);
		newAct.putExtra("payMode", PAYMODE_SMS);
		newAct.putExtra("ReqType", type);
		newAct.putExtra("ExtraInfo", info);
		mContext.startActivity(newAct);
	}

	static void showActivityDefault(Context mContext, Bundle info, int type, CMMusicCallback callback)
	{
		// The callback is stored statically before the launch, so only one caller is served at a
		// time and a later call replaces an earlier, undelivered callback.
		mCurCallback = callback;
		if(mContext instanceof Activity) {
			Intent newAct = new Intent(mContext, CMMusicActivity.class);
			newAct.putExtra("payMode", PAYMODE_DEFAULT);
			newAct.putExtra("ReqType", type);
			newAct.putExtra("ExtraInfo", info);
			mContext.startActivity(newAct);
		} else {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			Intent newAct = new Intent(mContext, CMMusicActivity.class);
			newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newAct.putExtra("payMode", PAYMODE_DEFAULT);
			newAct.putExtra("ReqType", type);
			newAct.putExtra("ExtraInfo", info);
			mContext.startActivity(newAct);
		}
	}

	/**
	 * 设置开通自有彩铃的订购政策
	 * @param policy
	 */
	private boolean setOwnRingbackOpenPolicy(OrderPolicy policy) throws IOException, XmlPullParserException {
		// Fetches the open-own-ringback policy with no ID and SMS priority off. It returns true
		// only on "000000" with non-null biz infos, which are copied onto the given policy.
		// Otherwise it has already called closeActivity, and callers just return.
		OrderPolicy openPolicy = EnablerInterface.getOrderPolicy(this, null, OrderPolicyType.openOwnRingback, false);
		if(openPolicy == null) {
			closeActivity(null);
		} else if(!"000000".equals(openPolicy.getResCode()) || openPolicy.getBizInfos() == null) {
			OrderResult result = new OrderResult();
			result.setResCode(openPolicy.getResCode());
			result.setResMsg(openPolicy.getResMsg());
			closeActivity(result);
		} else {
			policy.setBizInfos(openPolicy.getBizInfos());
			return true;
		}
		return false;
	}

	// UI accessed functions

	/**弹出toast提示*/
	void showToast(final String msg) {
		// Posted to mUIHandler so worker threads can call it; the toast appears once the UI thread
		// runs the runnable.
		Log.d(LOG_TAG, "showToast：" + msg);
		mUIHandler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(CMMusicActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**弹出result信息提示*/
	void showDialog(final String title, final String content) {
		Log.d(LOG_TAG, "title：" + title + "content：" + content);
		// The dialog is stored only once the posted runnable runs, so dismissDialog must not be
		// called before then.
		mUIHandler.post(new Runnable() {
			public void run() 
			{
				 resultDialog = new AlertDialog.Builder(CMMusicActivity.this)
			       .setTitle(title)
			       .setMessage(content)
			       .setNegativeButton("确认", null)
			       .show();
			}; 
		});
    }
	
	void dismissDialog() {
		resultDialog.dismiss();
	}
	
	/**弹出进度条提示*/
	void showProgressBar(final String msg) {
		// Both this and hideProgressBar run on the UI thread in the order they were posted. If a
		// dialog is already showing, this call does nothing and the first message stays. The
		// dialog cannot be cancelled by the user.
		Log.d(LOG_TAG, "showProgressBar invoked!");
		mUIHandler.post(new Runnable()
		{
			public void run()
			{
				if (mProgress == null)
				{
					mProgress = new ProgressDialog(CMMusicActivity.this);
					mProgress.setMessage(msg);
					mProgress.setIndeterminate(false);
					mProgress.setCancelable(false);
					mProgress.show();
				}
			}
		});
	}

	/**去除进度条提示*/
	void hideProgressBar() {
		// Hiding twice is harmless: the second posted run finds mProgress null. The CP monthly
		// path shows this, hiding directly, then in closeActivity, then in finally.
		Log.d(LOG_TAG, "hideProgressBar invoked!");
		mUIHandler.post(new Runnable()
		{
			public void run()
			{
				if (mProgress != null)
				{
					mProgress.dismiss();
					mProgress = null;
				}
			}
		});
	}

	/**关闭相应的Activity*/
	void closeActivity(final Result mCallbackRet) {
		// Posting lets worker threads close the activity. The callback runs after finish() and is
		// cleared at once, so a second closeActivity call finishes again but delivers no second
		// result.
		mUIHandler.post(new Runnable() {
			public void run()
			{
				hideProgressBar();
				finish();
				if (mCurCallback != null)
				{
					mCurCallback.operationResult(mCallbackRet);
					mCurCallback = null;
				}
			}
		});
	}

	/**得到View栈的大小*/
	public int getViewStackSize() {
		// Counts only the BaseView stack; login and own-ringback views are not included.
		return viewStack.size();
	}

	public void onBackPressed() {
		// For login, the top login view is popped and its cancel handler runs; the activity is not
		// closed here. MV download finishes without delivering a callback result, and every other
		// type closes with a null result.
		if (getIntent().getIntExtra("ReqType", -1) == TYPE_LOGIN) {
			LoginView view = (LoginView) loginViewStack.pop();
			view.cancelClicked();
		}

		if(getIntent().getIntExtra("ReqType", -1) == TYPE_MV_DOWNLOAD) {
			finish();
		} else if (getIntent().getIntExtra("ReqType", -1) != TYPE_LOGIN) {
			closeActivity(null);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Connectivity is only logged here; onResume is where a missing connection is acted on.
		boolean netIsConnected = NetMode.isConnected(this);
		Log.i(LOG_TAG, "NetMode.isConnected = "+netIsConnected);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		boolean netIsConnected = NetMode.isConnected(this);
		
		// Checked on every resume. With no network, a dialog's confirm button closes the activity
		// with a null result.
		if (!netIsConnected)
		{
			new AlertDialog.Builder(this)
			.setMessage("请连接网络")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeActivity(null);
				}
			})
			.show();
		}
	}

}
