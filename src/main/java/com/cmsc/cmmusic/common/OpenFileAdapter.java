/*
 * Turns a list of File objects into ListView rows for a file browser. getView builds each row in
 * code once: a horizontal layout holding an icon, a vertical block with the name and modification
 * time, and a size label. It stores those child views in a ViewHolder tag so recycled rows can be
 * refilled. Each call then sets the texts and picks an icon from asset images by the file's
 * upper-cased name suffix. The list given to the constructor is kept as the same object, so later
 * changes to it by the caller show up in getCount and getView.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OpenFileAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The suffixes are tested with endsWith against the upper-cased name, so "a.dat" and "A.DAT"
	 * both match; no dot is needed, so "XDAT" matches too.
	 */
	public static final String DATA_RECODER_FILE_SUFFIX = "DAT";
	public static final String DATA_WRITE_FILE_SUFFIX = "BIN";
	public static final String DATA_CSV_FILE_SUFFIX = "CSV";
	public static final String DATA_TXT_FILE_SUFFIX = "TXT";
	public static final String DATA_WAVE_JPG = "JPG";
	private List<File> mFileList = null;
	private ImageView mFilePicImgView;
	private TextView mFileNameTextView;
	private TextView mFileChangTimeTxtView;
	private TextView mFileSizeTxtView;
	/**
	 * Reassigned on every getView call; it only holds the current row's views. Fields 34 to 37 are
	 * likewise reused as scratch while a new row is built.
	 */
	private ViewHolder holder;

	private static class ViewHolder {
		TextView mFileNameTextView;
		ImageView mFilePicImgView;
		TextView mFileChangTimeTxtView;
		TextView mFileSizeTxtView;
	}

	public OpenFileAdapter(Context c, List<File> list) {
		this.mContext = c;
		this.mFileList = list;
	}

	public int getCount() {
		return mFileList.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the File, so callers must index their own
	 * list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		File thisFile = mFileList.get(position);
		// Upper-cased once here so the suffix tests below ignore case.
		String fileNameUpper = thisFile.getName().toUpperCase();
		// Rows are built only when the list has no recycled view to offer. Sizes are raw pixels: a
		// row 70 tall, a 40 by 40 icon and a 490 wide text column.
		if (convertView == null) {
			LinearLayout layoutParentView = new LinearLayout(mContext);
			layoutParentView.setOrientation(LinearLayout.HORIZONTAL);
			layoutParentView.setGravity(Gravity.CENTER_VERTICAL);
			layoutParentView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 70));
			layoutParentView.setPadding(5, 5, 5, 5);
			mFilePicImgView = new ImageView(mContext);
			mFilePicImgView.setLayoutParams(new LinearLayout.LayoutParams(40,
					40));
			LinearLayout layoutTipView = new LinearLayout(mContext);
			layoutTipView.setOrientation(LinearLayout.VERTICAL);
			layoutTipView.setLayoutParams(new LinearLayout.LayoutParams(490, 65));
			mFileNameTextView = new TextView(mContext);
			mFileNameTextView.setLayoutParams(new LinearLayout.LayoutParams(
					490, 30));
			mFileNameTextView.setTextColor(Color.BLACK);
			layoutTipView.addView(mFileNameTextView);
			mFileChangTimeTxtView = new TextView(mContext);
			mFileChangTimeTxtView.setLayoutParams(new LinearLayout.LayoutParams(
					490, 25));
			layoutTipView.addView(mFileChangTimeTxtView);

			mFileSizeTxtView = new TextView(mContext);
			mFileSizeTxtView.setLayoutParams(new LinearLayout.LayoutParams(50,
					40));

			layoutParentView.addView(mFilePicImgView);
			layoutParentView.addView(layoutTipView);
			layoutParentView.addView(mFileSizeTxtView);

			convertView = layoutParentView;

			holder = new ViewHolder();
			holder.mFileNameTextView = mFileNameTextView;
			holder.mFileChangTimeTxtView = mFileChangTimeTxtView;
			holder.mFilePicImgView = mFilePicImgView;
			holder.mFileSizeTxtView = mFileSizeTxtView;
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder attached when it was first built.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mFileNameTextView.setText(thisFile.getName());
		holder.mFileChangTimeTxtView.setText(getStrTime(thisFile
				.lastModified()));
		holder.mFileSizeTxtView.setText(Formatter.formatFileSize(mContext,
				thisFile.length()));
		// Clears the folder arrow a recycled row may still show from an earlier directory row;
		// without this, plain files would keep the arrow.
		holder.mFileSizeTxtView.setBackgroundDrawable(null);
		// Suffix tests run before isDirectory, so a directory named "DATA.CSV" gets the CSV icon
		// and a size. TXT files share the CSV icon, and unmatched files fall back to the DAT icon.
		if (fileNameUpper.endsWith(DATA_RECODER_FILE_SUFFIX)) {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_dat.png"));
		} else if (fileNameUpper.endsWith(DATA_WAVE_JPG)) {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_pic.png"));
		} else if (fileNameUpper.endsWith(DATA_WRITE_FILE_SUFFIX)) {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_bin.png"));
		} else if (fileNameUpper.endsWith(DATA_CSV_FILE_SUFFIX)) {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_csv.png"));
		} else if (fileNameUpper.endsWith(DATA_TXT_FILE_SUFFIX)) {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_csv.png"));
		} else if (thisFile.isDirectory()) {
			holder.mFileSizeTxtView.setText("");
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("folder_pic.png"));
			holder.mFileSizeTxtView
					.setBackgroundDrawable(getDrawable("folder_arrow.png"));
		} else {
			holder.mFilePicImgView
					.setBackgroundDrawable(getDrawable("openfile_file_icon_dat.png"));
		}
		return convertView;
	}

	private String getStrTime(long oldTime) {
		// A new formatter is made on each call, using the default locale and time zone. A missing
		// file reports lastModified 0, which shows as the epoch in local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return sdf.format(new Date(oldTime));
	}

	/**
	 * Decodes the asset again on every call, with no caching. Any failure, such as a missing
	 * asset, is printed, and null is returned, so the view ends up with no background.
	 */
	private Drawable getDrawable(String sourceName) {
		Drawable backgDrawable = null;
		try {
			InputStream inStreamPic = mContext.getAssets().open(sourceName);
			Bitmap bitmapPic = BitmapFactory.decodeStream(inStreamPic);
			backgDrawable = new BitmapDrawable(bitmapPic);
			inStreamPic.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backgDrawable;
	}
}
