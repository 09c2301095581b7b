/*
 * Turns an HRV value and an HRV_des array into localized tip strings by comparing them against
 * fixed ranges; each lookup returns the string resource of the first range it matches. The
 * per-metric methods read HRV_des indices 0, 1 and 3, so the array needs at least four entries.
 * getHrvReportTips joins four of these results with commas, then adds a semicolon and the combined
 * advice from getHrvAdvice.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;

import com.jalribex.newjstylehealth.R;

public class ReportDetail {

        /**
         * Five bands over hrv: up to 0.4, (0.4, 0.8), [0.8, 1.5], (1.5, 3.9] and above 3.9; for
         * example, hrv 1.2 gives Sympathetic3. A NaN fails every comparison and returns the empty
         * string.
         */
        public static String getSympathetic(float hrv,Context context){
        String tips = "";
        if (hrv <= 0.4) {
            tips = context.getString(R.string.Sympathetic1);
        } else if (hrv > 0.4 & hrv < 0.8) {
            tips = context.getString(R.string.Sympathetic2);
        } else if (hrv >= 0.8 & hrv <= 1.5) {
            tips = context.getString(R.string.Sympathetic3);
        } else if (hrv > 1.5 & hrv <= 3.9) {
            tips = context.getString(R.string.Sympathetic4);
        } else if (hrv > 3.9) {
            tips = context.getString(R.string.Sympathetic5);
        }
        return tips;
    }
    /**
     * Reads HRV_des[3] in 20-wide bands: 20 or less, then up to 40, 60 and 80, then above 80. For
     * example, 55 gives Compression3.
     */
    public static String getCompression(int[] HRV_des,Context context){
        String tips = "";
        if (HRV_des[3] <= 20) {
            tips = context.getString(R.string.Compression1);
        } else if (HRV_des[3] <= 40 & HRV_des[3] > 20) {
            tips = context.getString(R.string.Compression2);
        } else if (HRV_des[3] <= 60 & HRV_des[3] > 40) {
            tips = context.getString(R.string.Compression3);
        } else if (HRV_des[3] <= 80 & HRV_des[3] > 60) {
            tips = context.getString(R.string.Compression4);
        } else if (HRV_des[3] > 80) {
            tips = context.getString(R.string.Compression5);
        }
        return tips;
    }
    /**
     * Reads HRV_des[1] in quarter bands split at 25, 50 and 75. Each upper bound is inclusive, so
     * 50 gives body_pressure2.
     */
    public static String getBody_pressure(int[] HRV_des,Context context){
        String tips = "";
        if (HRV_des[1] <= 25) {
            tips = context.getString(R.string.body_pressure1);
        } else if (HRV_des[1] <= 50 & HRV_des[1] > 25) {
            tips = context.getString(R.string.body_pressure2);
        } else if (HRV_des[1] <= 75 & HRV_des[1] > 50) {
            tips = context.getString(R.string.body_pressure3);
        } else if (HRV_des[1] > 75) {
            tips = context.getString(R.string.body_pressure4);
        }
        return tips;
    }
    /**
     * Reads HRV_des[0] with uneven bounds at 13, 51 and 75; for example, 60 gives
     * mental_pressure3.
     */
    public static String getMental_pressure(int[] HRV_des,Context context){
        String tips = "";
        if (HRV_des[0] <= 13) {
            tips = context.getString(R.string.mental_pressure1);
        } else if (HRV_des[0] <= 51 & HRV_des[0] > 13) {
            tips = context.getString(R.string.mental_pressure2);
        } else if (HRV_des[0] <= 75 & HRV_des[0] > 51) {
            tips = context.getString(R.string.mental_pressure3);
        } else if (HRV_des[0] > 75) {
            tips = context.getString(R.string.mental_pressure4);
        }
        return tips;
    }

    /**
     * Checks run in priority order, and each pair splits on HRV_des[3] at 60. The order is low
     * hrv, then low HRV_des[0], then high hrv, then HRV_des[1] above 50, and only then the
     * balanced case. Example: hrv 1.0 with HRV_des[0]=30, HRV_des[1]=40 and HRV_des[3]=70 passes
     * the first eight checks and gives Evaluation9. The same values with hrv 0.6 match nothing and
     * fall to Evaluation11.
     */
    public static String getHrvAdvice(float hrv,int[] HRV_des,Context context){
        String tips = "";
            if (hrv <= 0.4 & HRV_des[3] <= 60) {
                tips = context.getString(R.string.Evaluation1);
            } else if (hrv <= 0.4 & HRV_des[3] > 60) {
                tips = context.getString(R.string.Evaluation2);
            } else if (HRV_des[0] <= 13 & HRV_des[3] <= 60) {
                tips = context.getString(R.string.Evaluation3);
            } else if (HRV_des[0] <= 13 & HRV_des[3] > 60) {
                tips = context.getString(R.string.Evaluation4);
            } else if (hrv > 3.9 & HRV_des[3] <= 60) {
                tips = context.getString(R.string.Evaluation5);
            } else if (hrv > 3.9 & HRV_des[3] > 60) {
                tips = context.getString(R.string.Evaluation6);
            } else if (HRV_des[1] > 50 & HRV_des[3] <= 60) {
                tips = context.getString(R.string.Evaluation7);
            } else if (HRV_des[1] > 50 & HRV_des[3] > 60) {
                tips = context.getString(R.string.Evaluation8);
            } else if (hrv >= 0.8 & hrv <= 3.9 & HRV_des[0] > 13 & HRV_des[0] <= 51 & HRV_des[1] <= 50 & HRV_des[3] > 40 & HRV_des[3] <= 80) {
                tips = context.getString(R.string.Evaluation9);
            } else if (hrv >= 0.8 & hrv <= 3.9 & HRV_des[0] > 13 & HRV_des[0] <= 51 & HRV_des[1] <= 50 & HRV_des[3] > 80) {
                tips = context.getString(R.string.Evaluation10);
            } else {
                tips = context.getString(R.string.Evaluation11);
            }
        return tips;
    }

    /**
     * Parts always come in this order: sympathetic, mental, body, compression, then the advice
     * after the semicolon. An empty tip still keeps its separator.
     */
    public static String getHrvReportTips(float hrv,int[] HRV_des,Context context){
        return getSympathetic(hrv,context)+","+getMental_pressure(HRV_des,context)+","+
                getBody_pressure(HRV_des,context)+","+getCompression(HRV_des,context)+";"+
                getHrvAdvice(hrv,HRV_des,context);
    }


}
