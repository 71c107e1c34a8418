/*
 * Holds only this constant; its value begins with the class name.
 */
package com.talrobex.benchmarkhd;

/**
 * Key of the result a tester puts in its intent.
 */
public class CaseSDExt {
	public static final String SD_RESULT = "CaseSDExt.SD_RESULT";
}
