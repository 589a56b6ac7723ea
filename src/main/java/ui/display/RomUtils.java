/*
 * Detects the device's ROM family and version from system properties and Build.DISPLAY.
 * getSystemProperty runs getprop; the MIUI checks parse the ro.miui.ui.version.code property, and
 * the Flyme check parses the first character after the Flyme label. getRomType combines these into
 * a cached numeric code.
 */
package ui.display;

import android.os.Build;
import android.text.TextUtils;

import util.FlymeVersionParser;
import util.VersionCodeParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    /**
     * Result of getRomType, filled on the first call and reused afterwards.
     */
    private static Integer romTypeCache;

    /**魅族系统*/
    public static int getFlymeVersion(){
        String displayId = Build.DISPLAY;
        if(!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")){
            // Example: "Flyme OS 8.0.1" becomes "8.0.1", and its first character "8" is parsed.
            String firstDigit = displayId.replaceAll("Flyme","").replaceAll("OS","").replaceAll(" ","").substring(0, 1);
            return FlymeVersionParser.parse(firstDigit);
        }else {
            return 0;
        }
    }
    /** rom系统*/
    public static int getRomType(){
        if(romTypeCache!=null){
            return romTypeCache;
        }
        int romType;
        // Codes: 1 for MIUI 4 or later, 2 for Flyme 4 or later, otherwise 3 because isOtherRom
        // returns true.
        if(isMiuiAtLeast4()){
            romType = 1;
        }else if(isFlymeAtLeast4()){
            romType = 2;
        }else if(isOtherRom()){
            romType = 3;
        }else {
            romType = 4;
        }
        return romTypeCache = romType;
    }
    /**小米系统*/
    public static int getMiuiVersion(){
        String version = getSystemProperty("ro.miui.ui.version.code");
        if(!TextUtils.isEmpty(version)){
            try {
                // A value that fails to parse gives 0.
                return VersionCodeParser.parse(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    /**
     * @param key 参数
     * 系统属性参数
     */
    public static String getSystemProperty(String key) {
        String result = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            // Reads only the first output line; an IOException gives null, and the reader and
            // process are released in finally.
            process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            result = reader.readLine();
            reader.close();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**魅族系统>=4*/
    private static boolean isFlymeAtLeast4(){
        return getFlymeVersion() >= 4;
    }
    /**小米系统>=4*/
    private static boolean isMiuiAtLeast4(){
        String version = getSystemProperty("ro.miui.ui.version.code");
        if(!TextUtils.isEmpty(version)){
            try {
                int versionInt = VersionCodeParser.parse(version);
                return versionInt >= 4;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**其他系统*/
    private static boolean isOtherRom(){
        return true;
    }
}
