/*
 * Shared mutable statics. RESULT, DELTA, DENOM, REAL and IMG are working values that
 * getCustomInterval overwrites on every call. A1–A5 are the polynomial coefficients
 * TransformationFunction uses, and PRECISION is the significant-digit count of the MathContext
 * divisions.
 */
package com.miderel.password.generator;

import java.math.BigDecimal;

public class MiderelConstants {

    public static BigDecimal RESULT = BigDecimal.ZERO;
    public static BigDecimal DELTA = BigDecimal.ZERO;
    public static BigDecimal DENOM = BigDecimal.ZERO;
    public static BigDecimal REAL = BigDecimal.ZERO;
    public static BigDecimal IMG = BigDecimal.ZERO;
    public static BigDecimal MINUS_ONE = new BigDecimal(-1);
    public static double A1 = 0.31938153;
    public static double A2 = -0.356563782;
    public static double A3 = 1.781477937;
    public static double A4 = -1.821255978;
    public static double A5 = 1.330274429;
    public static int PRECISION = 20;
    public static String EMPTY_STRING = "";
    public static String PASSWORD = MiderelConstants.EMPTY_STRING;
    public static int SCALE = 16;

}
