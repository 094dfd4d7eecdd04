/*
 * Keeps a static list of Cordova activities in the order they were added and returns the most
 * recently added one that is still alive.
 */
package cn.com.alnevex.helper;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;

/**
 * Static registry of activities. Each is removed at its onDestroy; lookups still skip entries that
 * are finishing or destroyed.
 */
public class CordovaActivityHelper {
    private static ArrayList<CordovaActivity> cordovaActivities = new ArrayList();
    public static void addCordovaActivity(CordovaActivity cordovaActivity){
        cordovaActivities.add(cordovaActivity);
    }
    public static void removeCordovaActivity(CordovaActivity cordovaActivity){
        cordovaActivities.remove(cordovaActivity);
    }
    /**
     * Walks the list from the end backwards, skipping null entries and any activity that is
     * finishing or destroyed. Returns null when the list is empty or when no entry qualifies.
     */
    public static CordovaActivity getLastCordovaActivity(){
        CordovaActivity cordovaActivity = null;
        if (cordovaActivities.size()<1){
           return cordovaActivity;
        }
        for (int i = cordovaActivities.size()-1;i>=0;i--){
            cordovaActivity = cordovaActivities.get(i);
            if (cordovaActivity!=null){
                if (!cordovaActivity.isFinishing() && !cordovaActivity.isDestroyed()){
                    return cordovaActivity;
                }
            }
        }
        return null;
    }
}
