/*
 * Decides when to ask the user to rate the app and opens the app's store details page.
 * judgeAppMarket reads a done flag, a prompt count and a last-prompt timestamp through
 * SharePreUtils, and bumps the count each time it answers yes. toAppMarket picks a store package
 * from the build channel, falling back to the device brand, and launches it, retrying with no
 * package restriction if that launch throws. Every launch goes through BaseApplication.instance.
 */
package com.garsaza.watermark.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;

/**
 * 跳转应用商店评分
 */
public class JumpJudgeAppUtils {
    //华为
    public static String HUA_WEI = "com.huawei.appmarket";
    //小米
    public static String XIAO_MI = "com.xiaomi.market";
    //QQ
    public static String QQ = "com.tencent.android.qqdownloader";
    //360
    public static String QH360 = "com.qihoo.appstore";
    //oppo
    public static String OPPO = "com.oppo.market";
    //vivo
    public static String VIVO = "com.bbk.appstore";
    //百度
    public static String BAI_DU = "com.baidu.appsearch";
    //魅族
    public static String MEI_ZU = "com.meizu.mstore";
    //三星
    public static String SAMSUN = "com.sec.android.app.samsungapps";

    /**
     * 跳转应用商店
     * @param pkg 目标应用市场的包名
     */
    private static void goMarket(String pkg) {
        Uri uri = Uri.parse("market://details?id=com.garsaza.watermark");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A null or empty pkg leaves the intent open to any app that handles the URI.
        if (!TextUtils.isEmpty(pkg))
            intent.setPackage(pkg);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance.startActivity(intent);
    }

    /**
     * 跳转到三星应用商店
     */
    public static void goToSamsungappsMarket() {
        // This store gets a web-style detail URL instead of the market scheme, still restricted to
        // its own package.
        StringBuilder builder = new StringBuilder();
        builder.append("http://apps.samsung.com/appquery/appDetail.as?appId=");
        builder.append("com.garsaza.watermark");
        Uri uri = Uri.parse(builder.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.sec.android.app.samsungapps");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance.startActivity(intent);
    }

    /**
     * 判断是否需要评价应用
     * @return
     */
    public static boolean judgeAppMarket() {
        // Once is_judge is true, no prompt is offered again.
        boolean isJudge = SharePreUtils.getBoolean("is_judge", false);
        if (isJudge)
            return false;
        int judgeCount = SharePreUtils.getInt("judge_count", 0);
        // At most three prompts: the count reaches 3 after three true results, and from then on
        // this returns false.
        if (judgeCount == 3)
            return false;
        try {
            String judgeTime = SharePreUtils.getString("judge_time", "");
            // judge_time is not written here; while it is empty, every call that passes the checks
            // above returns true and bumps the count.
            if (TextUtils.isEmpty(judgeTime)){
                SharePreUtils.saveInt("judge_count", (judgeCount + 1));
                return true;
            }else {
                // judge_time holds epoch milliseconds as text; a non-numeric value throws and ends
                // in false.
                long judgeLong = Long.parseLong(judgeTime);
                long nowTime = System.currentTimeMillis();
                long timeValue = nowTime - judgeLong;
                // More than 86,400,000 ms (24 hours) must have passed. Example: saved 25 hours ago
                // with count 1 saves 2 and returns true; saved 23 hours ago returns false without
                // changing the count.
                if(timeValue > 24*60*60*1000){
                    SharePreUtils.saveInt("judge_count", (judgeCount + 1));
                    return true;
                }else{
                    return false;
                }
            }
        } catch (NumberFormatException e) {

        }
        return false;
    }

    /**
     * 跳转应用商店
     */
    public static void toAppMarket(){
        // The build channel is tried first; the device brand is checked only when the channel maps
        // to no package.
        String channelName = BaseApplication.getChannelName(BaseApplication.instance);
        String pkg = null;

        switch (channelName) {
            case "huawei":
                pkg = HUA_WEI;
                break;
            case "xiaomi":
                pkg = XIAO_MI;
                break;
            case "qq":
                pkg = QQ;
                break;
            case "360":
                pkg = QH360;
                break;
            case "oppo":
                pkg = OPPO;
                break;
            case "vivo":
                pkg =VIVO;
                break;
            case "baidu":
                pkg = BAI_DU;
                break;
            case "meizu":
                pkg = MEI_ZU;
                break;
            case "samsung ":
                pkg = SAMSUN;
                break;

            default:
                break;
        }
        if (TextUtils.isEmpty(pkg))
            switch (Build.BRAND.toLowerCase()) {
                case "huawei":
                case "honor":
                    pkg = HUA_WEI;
                    break;
                case "xiaomi":
                    pkg = XIAO_MI;
                    break;
                case "oppo":
                    pkg = OPPO;
                    break;
                case "vivo":
                    pkg = VIVO;
                    break;
                case "meizu":
                    pkg = MEI_ZU;
                    break;
                case "samsung":
                    pkg = SAMSUN;
                default:
                    break;
            }
        // SAMSUN.equals(pkg) also handles a null pkg, which then goes to goMarket with no package
        // restriction.
        try {
            if ( SAMSUN.equals(pkg)){
                goToSamsungappsMarket();
            }else {
                goMarket(pkg);
            }
        } catch (Exception e) {
            // If the chosen store cannot handle the intent, for instance when it is not installed,
            // startActivity throws; retrying without a package lets any app handling the market
            // URI open it, and a second failure is ignored.
            try {
                goMarket(null);
            } catch (Exception ignored) {
            }
        }
    }
}
