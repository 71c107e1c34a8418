/*
 * Runs the internal storage benchmark as a background tester, in the same way as the external one.
 * Each round stores the int-cast result of the native get_rom call in the static mScore,
 * overwriting the previous round. saveResult records that value in Global.SCORE under
 * "CaseInternalSD" and attaches a result Bundle to the inherited intent under the
 * CaseSDExt.SD_RESULT key. The wait is 1000 ms before the first round and 200 ms between rounds.
 */
package com.talrobex.benchmarkhd;

import android.os.Bundle;
import android.util.Log;

import com.talrobex.benchmarkhd.utils.Global;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;

public class TesterSDInternal extends BackgroundTester {
    /**
     * Static and shared across instances; only the value from the most recent round survives to
     * saveResult.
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
        return "SDInternal";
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
        // The cast to int truncates any fractional part of the native value.
        mScore = (int) HardwareJNILib.get_rom();
        decreaseCounter();
    }

    @Override
    protected boolean saveResult() {
        Bundle result = new Bundle();
        average(result, mInfo);
        intent.putExtra(CaseSDExt.SD_RESULT, result);
        return true;
    }

    public TesterSDInternal() {
        // One Bundle per round, so the array passed to average is never null, and the score is
        // always recorded from saveResult.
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
            Global.SCORE.put("CaseInternalSD", mScore);
        }
    }
    
    /**
     * Bundle.getInt returns 0 for any key that was never set, so unset fields print as 0.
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
