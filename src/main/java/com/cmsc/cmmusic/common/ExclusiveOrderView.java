/*
 * Builds a vertical payment-confirmation screen in code for a one-off exclusive order and connects
 * its two actions to the hosting CMMusicActivity. The Bundle constructor reads a ServiceExInfo
 * plus order type, channel and sequence strings, and derives pixel sizes from the display metrics.
 * It then builds each row as a nested LinearLayout and appends the rows in a fixed top-to-bottom
 * order. Tapping confirm submits the order through EnablerInterface.exclusiveTimesOrder and closes
 * the activity with the returned OrderResult, while the back image closes it with null. The metric
 * helpers read resources through cmMusicActivity, so that field is assigned before any of them
 * runs.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.ServiceExInfo;

import java.io.IOException;
import java.io.InputStream;

final class ExclusiveOrderView extends LinearLayout{
	
	/**
	 * Host activity, set by the cast in the Bundle constructor; both click handlers end the flow
	 * by calling closeActivity on it.
	 */
	protected CMMusicActivity cmMusicActivity;	
	private TextView sendMode;
	private LinearLayout layoutIcon;
	private Context context;
	private ImageView back; 
    private LinearLayout layoutTitle1;
	private LinearLayout layoutTitle2; 
	private LinearLayout layoutServerName;
	private LinearLayout layoutAppName; 
	private LinearLayout layoutAmountAndPhoneNumber; 
	private LinearLayout layoutAmount;
	private LinearLayout layoutPhoneNumber;
	private LinearLayout layoutButton;
	private LinearLayout layoutNoticeTitle;
	private LinearLayout layoutNoticeContent;
	private LinearLayout layoutSendMode;
	
	private Button btnSure;
	
	private ServiceExInfo serviceExInfo;
	private String noticeAfter; 
	/**
	 * 0 for "sms" and 1 for "net"; any other string leaves the int default of 0.
	 */
	private int orderType;
	private String channelCode;
	
	/**
	 * Passed unchanged as the sequence argument of exclusiveTimesOrder when confirm is tapped.
	 */
	private String definedseq;
		
	/**
	 * Leaves cmMusicActivity, serviceExInfo, the buttons and all rows null and adds no children;
	 * only the Bundle constructor builds the screen.
	 */
	public ExclusiveOrderView(Context context) {
		super(context);
	}
	
	public ExclusiveOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	public ExclusiveOrderView(Context context,Bundle extraInfo) {
		super(context);
		// Throws ClassCastException unless the context is a CMMusicActivity. It must come first
		// because getOuterHeight, getOuterwidth and getDensity read resources through this field.
		cmMusicActivity = (CMMusicActivity)context;
		this.setOrientation(LinearLayout.VERTICAL);  
        int outerHeight = this.getOuterHeight();
        int outerwidth = this.getOuterwidth();
        int density = this.getDensity();
        
        // The key must match what the caller stored; a missing entry makes serviceExInfo null and
        // the next line throws NullPointerException.
        serviceExInfo = (ServiceExInfo)extraInfo.getSerializable("serviceExInfo");
        
        String appName = serviceExInfo.getAppName();
		String serviceName = serviceExInfo.getServiceName();      
		String prodType = serviceExInfo.getProdType(); 
		// The stored price is an integer string in hundredths and is shown in whole units: "1500"
		// gives "15.0" and "5" gives "0.05". A non-integer string throws NumberFormatException.
		// The order call later sends the raw string, not this value.
		String price = String.valueOf(Integer.parseInt(serviceExInfo.getPrice())/100.0);		
		String noticeBefore = serviceExInfo.getNoticeBefore();		
		noticeAfter = serviceExInfo.getNoticeAfter();		
		String cpName = serviceExInfo.getCpName();
		String cpid = serviceExInfo.getCpId();
		String cpServiceId = serviceExInfo.getCopyright_id();
		String copyrightName = serviceExInfo.getCopyrightName();
		String channelSubName = serviceExInfo.getChannelSubName();
		String phoneNumber = serviceExInfo.getPhoneNum();
		
		String orderTypeString = extraInfo.getString("orderType");
    	// Calling equals on the extra means a bundle without "orderType" throws
    	// NullPointerException here.
    	if(orderTypeString.equals("sms")){
			orderType = 0;
		}else if(orderTypeString.equals("net")){
			orderType = 1;
		}
    	channelCode = extraInfo.getString("Channel");
    	definedseq = extraInfo.getString("definedseq");
				
    	// Dividers are density pixels tall, so a density of 1.5 truncated by getDensity gives
    	// 1-pixel lines.
    	View viewLine1 = new View(context);
        viewLine1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, density));
        viewLine1.setBackgroundColor(0x200B0B0B);
        View viewLine2 = new View(context);
        viewLine2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, density));
        viewLine2.setBackgroundColor(0x22222222);
        View viewLine3 = new View(context);
        viewLine3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, density));
        viewLine3.setBackgroundColor(0x22222222);
        View viewLine4 = new View(context);
        viewLine4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, density));
        viewLine4.setBackgroundColor(0x22222222);
						
		//layoutIcon		
		layoutIcon = new LinearLayout(context);
		// Horizontal padding of a fifth of the width on each side squeezes the logo into the
		// middle three fifths, e.g. 144 px per side on a 720 px screen.
		layoutIcon.setPadding(outerwidth/5, density*3, outerwidth/5, density*3);
		layoutIcon.setOrientation(LinearLayout.HORIZONTAL);
		layoutIcon.setBackgroundColor(0x22222222);
		// Most rows are one fourteenth of the usable height: with 1280 px at density 2, (1280 -
		// 50) / 14 = 87 px.
		layoutIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));
		layoutIcon.setGravity(Gravity.CENTER);
		
		try {
	        ImageView imageView = new ImageView(context);
	        
	        // If the asset cannot be opened, the IOException skips the rest of this block, so the
	        // icon row stays empty but the screen still builds.
	        InputStream is = context.getAssets().open("logo_and.png");	        
	        Bitmap bit = BitmapFactory.decodeStream(is);	
	        Drawable mDrawable = new BitmapDrawable(bit);
	        is.close();	
	        
	        imageView.setBackgroundDrawable(mDrawable);	         
			layoutIcon.addView(imageView);
        } catch (IOException e) {
        	 e.printStackTrace();	        
        }
		
		//layoutTitle1		
		layoutTitle1 = new LinearLayout(context);
		layoutTitle1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));		
		layoutTitle1.setOrientation(LinearLayout.HORIZONTAL);
				
		try {
			back = new ImageView(context); 
			
			// The back icon's width is the row height minus the 6 density units of vertical margin
			// set next, e.g. 87 - 12 = 75 px.
			LayoutParams lParams = new LayoutParams(outerHeight/14-6*density, LayoutParams.WRAP_CONTENT);
			// The large right margin pushes the title text toward the centre: width/2 - width/4 -
			// 5*density, so 720 px at density 2 gives 360 - 180 - 10 = 170 px.
			lParams.setMargins(10*density, 3*density, outerwidth/2-outerwidth/4-5*density, 3*density);
			back.setLayoutParams(lParams);
			
			// If this asset fails to open, the catch also skips adding the back button, its
			// listener and the title text, leaving the title row empty.
			InputStream is = context.getAssets().open("back_green.png");
	        Bitmap bit = BitmapFactory.decodeStream(is);	
	        Drawable mDrawable = new BitmapDrawable(bit);
	        is.close();
	        
	        back.setBackgroundDrawable(mDrawable);	
	        // Must follow the assignment of back, because initBackButton sets its listener on that
	        // field.
	        initBackButton(context);
			layoutTitle1.addView(back);
			
			TextView title = new TextView(context);
			title.setTextSize(20);
			title.setGravity(Gravity.CENTER);
			title.setText("话费支付");
			layoutTitle1.addView(title);
		} catch (IOException e) {
             e.printStackTrace();	        
        }
		
		//layoutTitle2
		layoutTitle2 = new LinearLayout(context);
		layoutTitle2.setBackgroundColor(0x22222222);
		layoutTitle2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));		
		layoutTitle2.setGravity(Gravity.CENTER_VERTICAL);
			
		TextView buyTitle = new TextView(context);		
		buyTitle.setTextSize(16);
		buyTitle.setText("购买产品");
		
		layoutTitle2.addView(buyTitle);
		
		//layoutServerName		
		layoutServerName = new LinearLayout(context);
		layoutServerName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));
		layoutServerName.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout layoutName = new LinearLayout(context);
        // Name and price each get half the screen width, side by side in one row.
        layoutName.setLayoutParams(new LayoutParams(outerwidth/2, outerHeight/14));
        layoutName.setOrientation(LinearLayout.HORIZONTAL);
        layoutName.setGravity(Gravity.CENTER_VERTICAL);
        
        LinearLayout layoutPrice = new LinearLayout(context);
        layoutPrice.setLayoutParams(new LayoutParams(outerwidth/2, outerHeight/14));
        layoutPrice.setOrientation(LinearLayout.HORIZONTAL);
        layoutPrice.setGravity(Gravity.CENTER_VERTICAL);
    
        TextView nameTitle = new TextView(context);        
        nameTitle.setText("商品：");
        TextView nameContext = new TextView(context);  
        nameContext.setTextColor(0xDDFF2700);
        nameContext.setText(copyrightName);
        
        TextView priceTitle = new TextView(context);        
        priceTitle.setText("价格：");
        TextView priceContext = new TextView(context);   
        // Shows the converted price from above with a currency suffix; the same string appears
        // again in the payment amount row.
        priceContext.setText(price+"元");
        
        layoutName.addView(nameTitle);
        layoutName.addView(nameContext);
        
        layoutPrice.addView(priceTitle);
        layoutPrice.addView(priceContext);
        
        layoutServerName.addView(layoutName);
        layoutServerName.addView(layoutPrice);
		
		//layoutAppName
		layoutAppName = new LinearLayout(context);
		layoutAppName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));
        
        TextView appNameTitle = new TextView(context);        
        TextView appNameContext = new TextView(context);
        
        appNameTitle.setText("所属应用：");
        appNameContext.setText(appName);
        
        layoutAppName.addView(appNameTitle);
        layoutAppName.addView(appNameContext);
      //layoutAmountAndPhoneNumber
        layoutAmountAndPhoneNumber = new LinearLayout(context);
        layoutAmountAndPhoneNumber.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));
        
        layoutAmount = new LinearLayout(context);
        layoutAmount.setOrientation(LinearLayout.HORIZONTAL);
        layoutAmount.setLayoutParams(new LayoutParams(outerwidth/2, LayoutParams.MATCH_PARENT));
        layoutAmount.setGravity(Gravity.CENTER_VERTICAL);
        
        layoutPhoneNumber = new LinearLayout(context);
        layoutPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
        layoutPhoneNumber.setLayoutParams(new LayoutParams(outerwidth/2, LayoutParams.MATCH_PARENT));
        layoutPhoneNumber.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView payAmountTitle = new TextView(context);        
        TextView payAmountContext = new TextView(context);
        TextView phoneNumberTitle = new TextView(context);        
        TextView phoneNumberContext = new TextView(context);
        
        payAmountTitle.setText("话费支付金额：");
        payAmountContext.setText(price+"元");
        phoneNumberTitle.setText("支付手机：");
        phoneNumberTitle.setTextSize(10);
        phoneNumberContext.setText(phoneNumber);
        phoneNumberContext.setTextSize(10);
        
        
        layoutAmount.addView(payAmountTitle);
        layoutAmount.addView(payAmountContext);
        
        layoutPhoneNumber.addView(phoneNumberTitle);
        layoutPhoneNumber.addView(phoneNumberContext);
        
        layoutAmountAndPhoneNumber.addView(layoutAmount);
        layoutAmountAndPhoneNumber.addView(layoutPhoneNumber);
        
        //layoutButton
        layoutButton = new LinearLayout(context);
        // The button row is twice the normal row height, one seventh of the usable height.
        layoutButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/7));
        layoutButton.setPadding(density*10, density*5, density*10, density*5);
        layoutButton.setBackgroundColor(0x11030303);
        layoutButton.setGravity(Gravity.CENTER);
        
        btnSure = new Button(context);        
        
        try {
        	// On IOException the button keeps its default background but still gets its text and
        	// click listener, because those steps come after this block.
        	InputStream is = context.getAssets().open("button_green.png");
	        Bitmap bit = BitmapFactory.decodeStream(is);	
	        Drawable mDrawable = new BitmapDrawable(bit);
	        is.close();		        
	        btnSure.setBackgroundDrawable(mDrawable);	
	        
        } catch (IOException e) {
             e.printStackTrace();	        
        }
       	      
        btnSure.setText("确认支付");
        btnSure.setTextColor(Color.WHITE);
        btnSure.setTextSize(32);
        
        layoutButton.addView(btnSure);
        // Called only after btnSure exists; calling it earlier would dereference a null button.
        initBtnSure(context);
       
        //layoutNoticeTitle
        layoutNoticeTitle = new LinearLayout(context);
        layoutNoticeTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/14));
        layoutNoticeTitle.setBackgroundColor(0x22222222);
        layoutNoticeTitle.setGravity(Gravity.CENTER_VERTICAL);        
        
        TextView noticeTitle = new TextView(context);  
        noticeTitle.setText("温馨提示");
        
        layoutNoticeTitle.addView(noticeTitle);
        
        //layoutNoticeContent
        layoutNoticeContent = new LinearLayout(context);
        layoutNoticeContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/7));
        layoutNoticeContent.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView noticeContent = new TextView(context);        
        noticeContent.setText(noticeBefore);
        
        layoutNoticeContent.addView(noticeContent);
        
        //layoutSendMode
        layoutSendMode = new LinearLayout(context);
        layoutSendMode.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, outerHeight/7));
        
        sendMode = new TextView(context);
         		
        // Children are added in on-screen order from top to bottom, with divider views between
        // selected rows.
        this.addView(layoutIcon);
        this.addView(layoutTitle1);
        this.addView(layoutTitle2);
        this.addView(layoutServerName);
        this.addView(viewLine1);
        this.addView(layoutAppName);
        this.addView(viewLine2);
        this.addView(layoutAmountAndPhoneNumber);
        this.addView(layoutButton);
        this.addView(layoutNoticeTitle);
        this.addView(layoutNoticeContent);
        this.addView(viewLine3);
        this.addView(layoutSendMode);
	}
    
    /**
     * The scale factor is truncated to int, so 1.5 becomes 1 and 0.75 becomes 0. Every padding,
     * margin and divider size above multiplies by this value.
     */
    private int getDensity(){
    	DisplayMetrics dm;
    	dm = cmMusicActivity.getResources().getDisplayMetrics();
    	return (int)dm.density;
    }
    
    /**
     * Full display width in pixels, with no insets subtracted.
     */
    private int getOuterwidth(){    	
    	DisplayMetrics dm; 
    	dm = cmMusicActivity.getResources().getDisplayMetrics();
    	return dm.widthPixels;
    }

    //得到当前页面屏幕有效高度（即除去Device顶部电池图标和信号图标区域的高度）像素值
    private int getOuterHeight(){
		DisplayMetrics dm; 
		dm = cmMusicActivity.getResources().getDisplayMetrics();   
		// Approximates the status bar as 25 density units, using the float density rather than
		// getDensity: 1280 px at density 2 gives 1280 - 50 = 1230 px.
		return dm.heightPixels - (int)(dm.density * 25);
    }    
    
    private void initBtnSure(Context context) {
    	// The order call sends the price string exactly as stored in ServiceExInfo, not the
    	// divided display value.
    	btnSure.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
					EnablerInterface.exclusiveTimesOrder(cmMusicActivity,
							serviceExInfo.getCopyright_id(),
							serviceExInfo.getServiceId(),
							serviceExInfo.getPrice(),
							serviceExInfo.getMonLevel(), 
							definedseq,
							new CMMusicCallback<OrderResult>() {
						
							@Override
							public void operationResult(OrderResult result) {										
								// Whatever OrderResult the enabler reports is handed to
								// closeActivity unchanged, which ends this screen.
								cmMusicActivity.closeActivity(result);
							}
					});
				
			}
    	});
    }
    
	private void initBackButton(Context context) {
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ends the flow with a null result and sends no order.
				cmMusicActivity.closeActivity(null);
			}
    	});	
	}
}
