/*
 * Static helpers shared by the agent: a process-wide debug flag that gates info logging, error
 * logging under one fixed tag, recursive deletion of files and folders, an MD5 hex checksum of a
 * file, and a null-or-empty string test. The only state is the static debug flag, so setDebug
 * changes LogI output for every caller at once.
 */
package com.greedygame.android.helper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {
    private static boolean isDebug = false;
    private static String TAG = "GreedyGame Agent";

    public static void setDebug(boolean d) {
        isDebug = d;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void LogE(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void LogE(String msg, Exception e)
    {
        if (e != null)
            Log.e(TAG, msg, e);
        else
            Log.e(TAG, msg);
    }

    /**
     * Writes at Android debug level, and only while the debug flag is set, so these messages
     * vanish in a default run.
     */
    public static void LogI(String msg)
    {
        if(isDebug)
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * Depth first: children are removed before the folder itself, since a folder with entries
     * can't be deleted. A failed delete is logged and the walk goes on.
     */
    public static void delete(File f) throws IOException {
        // listFiles gives null for a file, and for a folder that cannot be read.
        File[] children = f.listFiles();
        if (children != null) {
            LogI("removing "+f.getName());
            for (File c : children)
                delete(c);
        }
        if (!f.delete())
            LogE("Failed to delete file: " + f);
    }

    public static void delete(String themeLocalPath) throws IOException{
        File extFile = new File(themeLocalPath);
        delete(extFile);
    }

    /**
     * Empties a folder but keeps it: each entry is removed unless its name matches except or is
     * debug, both compared ignoring case, so "Debug" survives too.
     */
    public static void deleteChild(String themeLocalPath, String except) throws IOException{
        File extFile = new File(themeLocalPath);
        String[] names = extFile.list();
        // list gives null for a folder that is missing or cannot be read.
        if (names == null)
            return;
        for(String name: names){
            if(except == null || !except.equalsIgnoreCase(name)) { // Not found inthe list need to clean up
                if (!name.equalsIgnoreCase("debug")) {
                    File f = new File(themeLocalPath + "/" + name);
                    Utilities.delete(f);
                }
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the file, or null when the file is missing or any error
     * occurs while reading or hashing.
     */
    public static String getFileCheckSum(String datafile) {
        String checksum = null;

        try {
            File f= new File(datafile);
            if(f.exists()) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(datafile);

                byte[] dataBytes = new byte[1024];

                int nread = 0;
                try {
                    while ((nread = fis.read(dataBytes)) != -1) {
                        md.update(dataBytes, 0, nread);
                    }
                } finally {
                    fis.close();
                }
                byte[] mdbytes = md.digest();

                //convert the byte to hex format
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < mdbytes.length; i++) {
                    // Adding 0x100 forces three hex digits, so substring drops the leading 1 and
                    // keeps a two-digit pair: byte 0x0a gives 10+256=266, "10a", then "0a".
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
                }

                checksum = sb.toString();
            }
        } catch (IOException e) {
            LogE("checksum", e);
        } catch (NoSuchAlgorithmException e) {
            LogE("checksum", e);
        } catch(Exception ie) { LogE("checksum", ie);  }

        return checksum;
    }

    public static boolean isNotNullEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
