/*
 * Holds only this constant; its value begins with the class name.
 */
package com.talrobex.benchmarkhd;

/**
 * Key of the result a tester puts in its intent.
 */
public class CaseCPUInteger {
	public static final String INTEGER_RESULT = "CaseCPUInteger.INTEGER_RESULT";
}
