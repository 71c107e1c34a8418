/*
 * Runs a floating-point CPU test as BackgroundTester rounds. Each round asks HardwareJNILib for a
 * score, retrying while the result is zero, then calls decreaseCounter. saveResult records the
 * latest score in Global.SCORE under "CaseCPUFloat" and puts a result Bundle into the intent.
 */
package com.talrobex.benchmarkhd;

import android.os.Bundle;

import com.talrobex.benchmarkhd.utils.Global;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;

public class TesterCPUFloat extends BackgroundTester {

	public static final String CPUFLOAT = "CPUFLOAT";
	Bundle[] mInfo;
	/**
	 * Static, so every instance shares it; oneRound writes it and average reads it.
	 */
	private static int mScore = 0;

	@Override
	protected String getTag() {
		return "CPUFloat";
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
		mScore = 0;
		// Up to three calls: if the first returns 0 and the second 5200, the loop stops with 5200;
		// three zeros leave 0.
		int i = 3;
		while(mScore == 0 && i > 0)
		{
			mScore = (int) HardwareJNILib.getCPU(0, 2, Global.corenumber);
			i --;
		}
		
		decreaseCounter();
	}

	@Override
	protected boolean saveResult() {		
    	Bundle ret = new Bundle();
        average(ret, mInfo);
        intent.putExtra(CaseCPUFloat.FLOAT_RESULT, ret);
		return true;
	}

    public TesterCPUFloat() {
        int info_size = mRound;
        mInfo = new Bundle[info_size];
        for (int i = 0; i < info_size; i++) {
            mInfo[i] = new Bundle();
        }
    }
    
    public static void average(Bundle ret, Bundle[] list) 
    {
    	Global.SCORE.put( "CaseCPUFloat", mScore);
    }
    
    public static String bundleToString(Bundle bundle) {
        String ret = "";
        ret += "\nCPU Integer :" +
                bundle.getInt(CPUFLOAT);
        return ret;
    }
    
    public static String bundleListToXML(Bundle[] list) {
        String ret = "<scenario benchmark=\"Linpack\" unit=\"mflops\">";
        double result = 0;
        return (result == 0) ? "" : (ret + "</scenario>");
    }
}
