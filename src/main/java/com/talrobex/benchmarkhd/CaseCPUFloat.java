/*
 * Holds only this constant; its value begins with the class name.
 */
package com.talrobex.benchmarkhd;

/**
 * Key of the result a tester puts in its intent.
 */
public class CaseCPUFloat {
	public static final String FLOAT_RESULT = "CaseCPUFloat.FLOAT_RESULT";
}
