/*
 * Runs the external storage benchmark as a background tester. Each round reads one score from a
 * native hardware call into the static mScore. saveResult then records that score in Global.SCORE
 * under "CaseExtSD" and attaches a result Bundle to the inherited intent. The timing hooks wait
 * 1000 ms before the first round and 200 ms between rounds. average only checks that the mInfo
 * array is non-null, so the reported score is the one left by the last round that ran.
 */
package com.talrobex.benchmarkhd;

import android.os.Bundle;
import android.util.Log;

import com.talrobex.benchmarkhd.utils.Global;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;

public class TesterSDExt extends BackgroundTester {
    /**
     * Static, so it is shared by every instance, and each round overwrites it.
     */
    private static int mScore = 0;
    
    public static final String CHARREAD = "CHARREAD";
    public static final String BLOCKREAD = "BLOCKREAD";
    public static final String RANDOMREAD = "RANDOMREAD";
    public static final String CHARWRITE = "CHARWRITE";
    public static final String BLOCKWRITE = "BLOCKWRITE";
    public static final String REWRITE = "REWRITE";
    
    Bundle[] mInfo;
    @Override
    protected String getTag() {
        return "SDCard";
    }

    @Override
    protected int sleepBeforeStart() {
        return 1000;
    }

    @Override
    protected int sleepBetweenRound() {
        return 200;
    }

    @Override
    protected void oneRound() {
        // The native result is cast to int, which drops any fraction: 812.9 becomes 812.
        mScore = (int) HardwareJNILib.get_sd(Global.app);
        decreaseCounter();
    }

    @Override
    protected boolean saveResult() {
        Bundle result = new Bundle();
        average(result, mInfo);
        intent.putExtra(CaseSDExt.SD_RESULT, result);
        return true;
    }

    public TesterSDExt() {
        // One Bundle per round, so mInfo is non-null when saveResult passes it to average, and
        // Global.SCORE gets written.
        mInfo = new Bundle[mRound];
        for(int i = 0; i < mInfo.length; i++) {
            mInfo[i] = new Bundle();
        }
    }

    public static void average(Bundle now, Bundle[] TwoDimensionArray) {
        if(now == null) now = new Bundle();
        if(TwoDimensionArray == null) {
            Log.i("Arithmetic", "Array is null");
        }else {
            Global.SCORE.put("CaseExtSD", mScore);
        }
    }
    
    /**
     * Bundle.getInt returns 0 for a missing key, so a measurement that was never stored shows as
     * 0.
     */
    public static String bundleToString(Bundle info) {
        String Arith_Info = "";
        Arith_Info += "\nChar read :" + info.getInt(CHARREAD);
        Arith_Info += "\nBlock read :" + info.getInt(BLOCKREAD);
        Arith_Info += "\nRandom read :" + info.getInt(RANDOMREAD);
        Arith_Info += "\nChar write :" + info.getInt(CHARWRITE);
        Arith_Info += "\nBlock write :" + info.getInt(BLOCKWRITE);
        Arith_Info += "\nRewrite :" + info.getInt(REWRITE);
            
        return Arith_Info;
    }
    
    public static String bundleListToXML(Bundle[] TwoDimensionArray) {
        String Arith_XML = "";
        double Mflops = 0;
        
        if(Mflops == 0) return "";
        else {
            Arith_XML += "<scenario benchmark=\"Linpack\" unit=\"mflops\">";
            Arith_XML += "</scenario>";
        }
        return Arith_XML;
    }
}
