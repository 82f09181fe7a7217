/*
 * Builds the shared order screen: a header with song and singer names, a content area whose body
 * subclasses fill through initContentView(LinearLayout), and an SMS prompt area, appended to
 * rootView in that order by the constructor. updateView(OrderPolicy) stores the policy, then posts
 * a Runnable through mHandler that shows either the content area (net orders) or the SMS area (sms
 * orders) and refreshes the header. Subclasses that want member rows call getMemInfoView or
 * getSpecMemInfoView to create them; until then the update methods for those rows do nothing. Both
 * membership buttons fetch data on a worker thread and, on success, swap the activity content for
 * an OpenMemberView.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.MemberOpenPolicy;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.UserInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 订购信息展示页面
 */
abstract class OrderView extends BaseView {
    private static final String LOG_TAG = "OrderView";

    // 当前歌曲Id
    protected String curMusicID = "";

    // 当前歌名
    protected String curSongName = "";

    // 当前歌手名
    protected String curSingerName = "";

    protected TextView txtSongName = null; // 当前歌名View

    protected TextView txtSingerName = null; // 当前歌手名View

    /**
     * Top line of contentView, filled by setUserTip or setUserTipDirect.
     */
    private TextView txtUserTip;

    protected LinearLayout baseView;// 彩印信息展示界面基础View
    
    protected LinearLayout contentView;// 通用彩印信息展示界面基础View

    protected LinearLayout smsView;    // 短信内容定制彩印点播View

    private TextView smsPromptTxt; // 短信提示内容
    
    protected LinearLayout memInfoView; // 会员信息View
    
    private TextView memLevelTxt;  //会员级别文本View
    
    private Button openMemButton;  //开通会员按钮
    
    protected LinearLayout specMemInfoView;  //特级会员信息View
    
    private TextView specMemInfoTxt;  //特级会员信息文本View
    
    private Button openSpecMemButton; //了解咪咕特级会员按钮
    
    /**
     * Last type passed to updateView; it is set on the caller's thread, while the posted Runnable
     * switches on its own final copy of the parameter.
     */
    protected OrderPolicy.OrderType orderType;
    
    public OrderView(Context context, Bundle extraInfo) {
        super(context, extraInfo);
        
        // Missing keys give null, which the header logic in updateView treats the same as an empty
        // string.
        curMusicID = curExtraInfo.getString("MusicId");
        curSongName = curExtraInfo.getString("SongName");
        curSingerName = curExtraInfo.getString("SingerName");
        
        // These three calls must keep this order: each one appends to rootView, so the header sits
        // above the content area, which sits above the SMS area.
        initBaseView(context);
        initContentView(context);
        initSmsView(context);
    }

    /**
     * 初始化普通彩印展示界面
     */
    private void initContentView(Context ctx) {
        contentView = new LinearLayout(ctx);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentViewParams);
        contentView.setPadding(10, 10, 10, 10);
        
        txtUserTip = new TextView(ctx);
        txtUserTip.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        
        contentView.addView(txtUserTip);
        
        rootView.addView(contentView);
        
        // The subclass hook runs after txtUserTip is added, so its content lands below the tip; it
        // runs inside this constructor, before any subclass field initialisers have run.
        initContentView(contentView);
    }
    
    /**
     * 设置用户提示信息
     * @param userTip
     */
    protected void setUserTip(String userTip) {
        // Prefixes a fixed greeting and the mobile number from policyObj, so policyObj must
        // already be set, as updateView does, before this is called.
        txtUserTip.setText("尊敬的手机用户\n" + policyObj.getMobile() + "，" + userTip);
    }
    /**
     * Shows the text exactly as given, with no greeting or mobile number.
     */
    protected void setUserTipDirect(String userTip){
    	 txtUserTip.setText(userTip);
    }
    /**
     * 初始化彩印展示界面基础View
     * 当前歌曲名称、歌手展示
     */
    private void initBaseView(Context ctx) {
        baseView = new LinearLayout(ctx);
        baseView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams baseViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseView.setLayoutParams(baseViewParams);
        baseView.setPadding(10, 10, 10, 10);
        
        txtSongName = new TextView(ctx);
        txtSongName.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        txtSingerName = new TextView(ctx);
        txtSingerName.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        
        baseView.addView(txtSongName);
        baseView.addView(txtSingerName);
        
        rootView.addView(baseView);
    }

    /**
     * 初始化短信定制的彩印点播初始化展示界面
     */
    private void initSmsView(Context ctx) {
        smsView = new LinearLayout(ctx);
        smsView.setOrientation(LinearLayout.VERTICAL);
        smsPromptTxt = new TextView(ctx);
        smsPromptTxt.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        // Neither this area nor contentView is hidden at creation; updateView makes one of them
        // GONE depending on the order type.
        smsView.addView(smsPromptTxt);
        rootView.addView(smsView);
    }
    
    /**
     * 初始化彩印展示界面
     */
    protected abstract void initContentView(LinearLayout contentView);
    

    /**
     * 更新新的彩印点播界面
     *  
     */
    protected abstract void updateNetView();

    @Override
    void updateView(final OrderPolicy policy) {
        Log.d(LOG_TAG, "policy : " + policy);
        // Stored before the posted work runs, so the Runnable, setUserTip and updateMemInfoView
        // all read this policy.
        policyObj = policy;
        
        updateView(policy.getOrderType());
    }
    
    private void updateView(final OrderPolicy.OrderType orderType) {
    	
        this.orderType = orderType;
    	
        // All widget changes below are posted through mHandler instead of running on the thread
        // that called updateView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (orderType) {
                    case net:
                        if (policyObj != null) {
                            // Only a non-empty name replaces the current value, with a label
                            // prefix: a name "X" becomes "歌   曲:   X". A null or empty name keeps
                            // whatever was there before. Because the label is rebuilt from the raw
                            // name each time, repeated updates never stack prefixes.
                            MusicInfo musicInfo = policyObj.getMusicInfo();
                            if (musicInfo != null) {
                                String songName = musicInfo.getSongName();
                                if (songName != null && songName.length() > 0) {
                                    curSongName = "歌   曲:   " + songName;
                                }

                                String singerName = musicInfo.getSingerName();
                                if (singerName != null && singerName.length() > 0) {
                                    curSingerName = "歌   手:   " + singerName;
                                }
                            }
                            
                            // Runs before the subclass hook updateNetView; both rely on policyObj,
                            // which the enclosing check guarantees is non-null here.
                            updateMemInfoView();
                            
                            updateNetView();
                        }
                        // The content area is shown for net orders even when policyObj is null;
                        // only the policy-driven refresh is skipped.
                        contentView.setVisibility(View.VISIBLE);
                        smsView.setVisibility(View.GONE);
                        break;
                    // SMS orders skip the music-info refresh, so the header keeps the Bundle
                    // values or labels from an earlier net update.
                    case sms:
                        contentView.setVisibility(View.GONE);
                        smsView.setVisibility(View.VISIBLE);
                        break;
                    // Any other type leaves both areas' visibility unchanged, but it still
                    // refreshes the header and shows the view.
                    default:
                        break;
                }
                
                // A null or empty value hides the line with GONE rather than INVISIBLE, so it
                // takes no space in the layout.
                if (curSongName != null && curSongName.length() > 0) {
                    txtSongName.setText(curSongName);
                    txtSongName.setVisibility(View.VISIBLE);
                } else {
                    txtSongName.setText("");
                    txtSongName.setVisibility(View.GONE);
                }
                
                if (curSingerName != null && curSingerName.length() > 0) {
                    txtSingerName.setText(curSingerName);
                    txtSingerName.setVisibility(View.VISIBLE);
                } else {
                    txtSingerName.setText("");
                    txtSingerName.setVisibility(View.GONE);
                }
                
                // Makes the order view itself visible at the end of every posted update, whatever
                // the order type.
                OrderView.this.setVisibility(View.VISIBLE);
            }
        });
    }
    
    
    
    protected void setSmsPrompt(String smsPrompt){
    	smsPromptTxt.setText(smsPrompt);
    }
    
    /**
     * 获取会员信息界面View
     */
    protected LinearLayout getMemInfoView() {
        // Each call builds a new row and replaces memInfoView, openMemButton and memLevelTxt, so
        // only the latest row receives updates; the row starts hidden until updateMemInfoView
        // fills it.
        memInfoView = new LinearLayout(mCurActivity);

        memInfoView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams memInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        memInfoView.setLayoutParams(memInfoParams);
        memInfoView.setPadding(0, 10, 10, 0);
        
        memInfoView.setVisibility(View.GONE);
        
        openMemButton = new Button(mCurActivity);
        openMemButton.setHeight(30);
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        openMemButton.setLayoutParams(openParams);
        openMemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurActivity.showProgressBar("请稍候...");
                
                // The member-policy query runs off the click thread, and the progress bar shown
                // just before it is hidden in finally whatever the outcome.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            MemberOpenPolicy memPolicy = EnablerInterface.queryMemberOpenPolicyByNet(mCurActivity);
                            // Only result code "000000" counts as success; a null policy, any
                            // other code or a thrown exception all show the same failure toast.
                            if (memPolicy != null && "000000".equals(memPolicy.getResCode())) {
                                // The queried MemberOpenPolicy is not passed on;
                                // intoOpenMemberView fetches its own openMember policy.
                                intoOpenMemberView();
                            } else {
                                mCurActivity.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCurActivity.showToast("请求失败");
                        } finally {
                            mCurActivity.hideProgressBar();
                        }
                    }
                };
                thread.start();
            }
        });
        
        openMemButton.setVisibility(View.GONE);
        
        memLevelTxt = new TextView(mCurActivity);
        memLevelTxt.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        
        memInfoView.addView(memLevelTxt);
        memInfoView.addView(openMemButton);
        
        return memInfoView;
    }
    
    protected void intoOpenMemberView() throws IOException, XmlPullParserException {
        // Called from the buttons' worker threads. It builds the new screen only when the policy
        // and its biz infos are non-null; otherwise it returns silently and the caller's finally
        // just hides the progress bar.
        final OrderPolicy policy = EnablerInterface.getOrderPolicy(mCurActivity, "", OrderPolicy.OrderPolicyType.openMember, false);
        
        if (policy != null && policy.getBizInfos() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view is created and installed through mHandler, with an empty Bundle,
                    // and the policy is applied only after setContentView.
                    OpenMemberView openMemberView = new OpenMemberView(mCurActivity, new Bundle());
                    mCurActivity.setContentView(openMemberView);
                    openMemberView.updateView(policy);
                }
            });
        }
    }
    
    /**
     * Same pattern as getMemInfoView, but vertical and with fixed button text; this button skips
     * the member-policy query and goes straight to intoOpenMemberView.
     */
    protected LinearLayout getSpecMemInfoView() {
        specMemInfoView = new LinearLayout(mCurActivity);
        specMemInfoView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        specMemInfoView.setLayoutParams(layoutParams);
        specMemInfoView.setPadding(0, 10, 10, 0);
        
        specMemInfoView.setVisibility(View.GONE);
        
        openSpecMemButton = new Button(mCurActivity);
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        openSpecMemButton.setLayoutParams(openParams);
        openSpecMemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurActivity.showProgressBar("请稍候...");
                
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // IOException or XmlPullParserException from intoOpenMemberView lands
                            // in the catch and shows the failure toast.
                            intoOpenMemberView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCurActivity.showToast("请求失败");
                        } finally {
                            mCurActivity.hideProgressBar();
                        }
                    }
                };
                thread.start();
            }
        });
        openSpecMemButton.setText("了解咪咕特级会员");
        openSpecMemButton.setVisibility(View.GONE);
        
        specMemInfoTxt = new TextView(mCurActivity);
        specMemInfoTxt.setTextAppearance(mCurActivity, android.R.style.TextAppearance_Medium);
        
        specMemInfoView.addView(specMemInfoTxt);
        specMemInfoView.addView(openSpecMemButton);
        
        return specMemInfoView;
    }
    
    /**
     * 更新会员信息
     */
    protected void updateMemInfoView() {
        // Reads policyObj without a null check, relying on the caller to have stored a policy, as
        // the net branch of updateView does.
        UserInfo userInfo = policyObj.getUserInfo();
        // Skipped when no row was created through getMemInfoView or the policy carries no user
        // info.
        if (userInfo != null && memInfoView != null) {
            String memLevel = userInfo.getMemLevel();
            String memLevelString = "";
            
            // Levels "1" and "2" show the upgrade button and "3" hides it. Any other value, null
            // included, is shown as non-member.
            openMemButton.setVisibility(View.VISIBLE);
            if ("1".equals(memLevel)) {
                memLevelString = "普通会员";
                openMemButton.setText("开通特级会员");
            } else if ("2".equals(memLevel)) {
                memLevelString = "高级会员";
                openMemButton.setText("开通特级会员");
            } else if ("3".equals(memLevel)) {
                memLevelString = "特级会员";
                openMemButton.setVisibility(View.GONE);
            } else {
                memLevelString = "非会员";
                openMemButton.setText("开通特级会员");
            }
            
            // For example, level "2" yields the text "会员级别:  高级会员   ".
            memLevelTxt.setText("会员级别:  " + memLevelString + "   ");
            
            memInfoView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 更新特级会员信息
     */
    void updateSpecMemInfoView(String specMemInfo) {
        // Does nothing unless getSpecMemInfoView has been called; unlike updateView, it sets the
        // widgets directly on the calling thread.
        if (specMemInfoView == null) {
            return;
        }
        
        openSpecMemButton.setVisibility(View.VISIBLE);
        specMemInfoTxt.setText(specMemInfo);
        specMemInfoView.setVisibility(View.VISIBLE);
    }
}
