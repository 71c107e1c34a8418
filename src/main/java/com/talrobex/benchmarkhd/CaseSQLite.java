/*
 * Holds only this constant; its value begins with the class name.
 */
package com.talrobex.benchmarkhd;

/**
 * Key of the result a tester puts in its intent.
 */
public class CaseSQLite {
	public static final String SQLITE_RESULT = "CaseSQLite.SQLITE_RESULT";
}
