// Stand-in for ShareSDK's platform setup (not served by any registry here): sharing goes through Android's share sheet, so no platform is registered.
package cn.com.sharesdk;

public class ShareUtils {
    public static void addPlatform() {
    }
}
