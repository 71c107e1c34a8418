/*
 * Holds only this constant; its value begins with the class name.
 */
package com.talrobex.benchmarkhd;

/**
 * Key of the result a tester puts in its intent.
 */
public class CaseMemory {
	public static final String MEMORY_RESULT = "CaseMemory.MEMORY_RESULT";
}
