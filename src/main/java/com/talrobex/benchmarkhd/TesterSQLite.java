/*
 * Runs the SQLite benchmark as a background tester. Each round lets SqliteBench.getSQLite fill
 * that round's Bundle in mInfo. saveResult sums the SQLITE values of all rounds into the result
 * Bundle, mScore and Global.SCORE under "CaseSQLite", then attaches the Bundle to the inherited
 * intent.
 */
package com.talrobex.benchmarkhd;

import android.os.Bundle;
import android.util.Log;

import com.talrobex.benchmarkhd.utils.Global;

public class TesterSQLite extends BackgroundTester {
    private static int mScore = 0;
    
    public static final String SQLITE = "SQLITE";
    
    Bundle[] mInfo;
    @Override
    protected String getTag() {
        // The tag is the same string that serves as the per-round result key.
        return SQLITE;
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
        // mInfo has mRound entries, so mNow must lie between 1 and mRound here; mNow - 1 maps
        // round 1 to index 0.
        SqliteBench.getSQLite(mInfo[mNow - 1]);
        decreaseCounter();
    }

    @Override
    protected boolean saveResult() {
        Bundle result = new Bundle();
        average(result, mInfo);
        intent.putExtra(CaseSQLite.SQLITE_RESULT, result);
        return true;
    }

    public TesterSQLite() {
        mInfo = new Bundle[mRound];
        for(int i = 0; i < mInfo.length; i++) {
            mInfo[i] = new Bundle();
        }
    }

    /**
     * It adds rather than averages: rounds of 120, 130 and 110 give 360. A null entry returns
     * before anything is written, which leaves the previous mScore and Global.SCORE untouched.
     */
    public static void average(Bundle now, Bundle[] TwoDimensionArray) {
        if(now == null) now = new Bundle();
        if(TwoDimensionArray == null) {
            Log.i("Arithmetic", "Array is null");
        }else {
            int score = 0;
            for(Bundle info : TwoDimensionArray) {
                if(info == null) {
                    Log.i("Arithmetic", "one item of array is null!");
                    return ;
                }
                score += info.getInt(SQLITE);
            }
            now.putInt(SQLITE, score);
            mScore = score;
            Global.SCORE.put("CaseSQLite", mScore);
        }
    }
    
    public static String bundleToString(Bundle info) {
        String Arith_Info = "";
        // getInt yields 0 when no round result was stored.
        Arith_Info += "\nSQLite :" + info.getInt(SQLITE);
            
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
