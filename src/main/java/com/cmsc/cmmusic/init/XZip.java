/*
 * Keeps a one-line, gzip-compressed marker file per SIM slot in the app's data folder and reads it
 * back. toZIP resolves the path with getFilePath, opens a gzip stream over a new file, runs chmod
 * on it, then has write put one UTF-8 line and closes it. fromZIP reads that first line back, or
 * gives null when the file is absent or unreadable. The single-argument overloads pass
 * InitCmm1.SINGLE_CARD, and out2 makes sure the parent folder exists before calling toZIP.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 一个工具类
 */
public class XZip {

    /**
     * 将内存的数据转移成ZIP文件
     *
     * @param mc  Activty
     * @param sim sim卡序号
     */
    static void toZIP(Context mc, int sim) {
        // Declared outside the try so the finally block can close it; closing flushes the buffered
        // line and finishes the gzip stream, without which fromZIP could not read the file.
        BufferedOutputStream bos = null;
        String path = getFilePath(mc, sim);

        try {
            // FileOutputStream creates or truncates the file, so each call replaces any earlier
            // content.
            bos = new BufferedOutputStream(new GZIPOutputStream(
                    new FileOutputStream(path)));


            // 改变文件权限
            Process chmod = Runtime.getRuntime().exec(new StringBuilder("chmod 770 ").append(path).toString());
            // Blocks until chmod exits so the mode change is made before the line is written.
            chmod.waitFor();
            chmod.destroy();
            write(mc, bos, sim);

        } catch (UnsupportedEncodingException e) {
            Log.e("SDK_LW_CMM", e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("SDK_LW_CMM", e.getMessage());
        } catch (IOException e) {
            Log.e("SDK_LW_CMM", e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag; write is skipped, so the file closed in finally holds
            // an empty gzip stream and fromZIP then returns null.
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                Log.e("SDK_LW_CMM", e.getMessage());
            }
        }
    }

    /**
     * 加载内存的目录地址.
     *
     * @param mc  Activity
     * @param num sim卡序号
     * @return 文件路径
     */
    static String getFilePath(Context mc, int num) {
        String fileName;
        // Example: num 0 gives /data/data/<package>/scmsc0.si, 1 gives scmsc1.si, and any other
        // value, negative ones included, gives scmsc.si.
        if (num == 0) {
            fileName = new StringBuilder("/data/data/").append(mc.getPackageName()).append("/").append("scmsc0.si").toString();
        } else if (num == 1) {
            fileName = new StringBuilder("/data/data/").append(mc.getPackageName()).append("/").append("scmsc1.si").toString();
        } else {
            fileName = new StringBuilder("/data/data/").append(mc.getPackageName()).append("/").append("scmsc.si").toString();
        }
        return fileName;
    }

    /**
     * 写内存的数据到文件
     *
     * @param mc      Activty
     * @param bos     文件
     * @param sim     sim卡序号
     * @throws IOException 文件找不的异常
     */
    private static void write(Context mc, BufferedOutputStream bos, int sim) throws IOException {
        // One line: the digest GetAppInfo.getIMSI(Context,String,int) of the SIM's IMSI, as
        // GetAppInfo.equals compares it.
        String imsi;
        try {
            imsi = GetAppInfo.getIMSI(mc, sim);
        } catch (Throwable e) {
            // Wraps any Throwable, errors included, so toZIP logs it as an IOException instead of
            // it escaping.
            throw new IOException(e);
        }
        // Passes the first result back into the three-argument getIMSI; the trailing newline ends
        // the line, and readLine in fromZIP returns it without the terminator.
        bos.write((GetAppInfo.getIMSI(mc, imsi, sim) + "\n").getBytes("UTF-8"));
    }

    /**
     * 将ZIP文件读成String输出，如果文件不存在，返回null;
     *
     * @param mc  Activty
     * @param num sim卡序号
     * @return 数据
     */
    static String fromZIP(Context mc, int num) {
        BufferedReader reader = null;
        String imsiDigest = null;
        File file = new File(getFilePath(mc, num));
        // A missing file returns null without opening any stream.
        if (file.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), "UTF-8"));
                // Only the first line is read; on any caught exception the result stays null.
                imsiDigest = reader.readLine();
            } catch (UnsupportedEncodingException e) {
                Log.e("SDK_LW_CMM", e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("SDK_LW_CMM", e.getMessage());
            } catch (IOException e) {
                Log.e("SDK_LW_CMM", e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Log.e("SDK_LW_CMM", e.getMessage());
                }
            }
        }
        return imsiDigest;
    }

    /**
     * 将内存其他数据转移成ZIP文件
     *
     * @param mc Activty
     */
    static void toZIP(Context mc) {
        // Shares whatever path getFilePath picks for InitCmm1.SINGLE_CARD with the matching
        // fromZIP overload.
        toZIP(mc, InitCmm1.SINGLE_CARD);
    }

    /**
     * 将ZIP文件读成String输出，如果文件不存在，返回null
     *
     * @param mc Activty
     * @return 数据
     */
    static String fromZIP(Context mc) {
        return fromZIP(mc, InitCmm1.SINGLE_CARD);
    }

    /**
     * @param mc Activty
     */
    native static void out1(Context mc);

    /**
     * 写入sim卡的标识文件
     *
     * @param mc  Activty
     * @param num sim卡序号
     */
    static void out2(Context mc, int num) {
        // The folder of the marker file exists on a device; create it where it does not.
        File parent = new File(getFilePath(mc, num)).getParentFile();
        // If mkdirs fails, the FileOutputStream in toZIP throws FileNotFoundException, which is
        // only logged.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        toZIP(mc, num);
    }
}
