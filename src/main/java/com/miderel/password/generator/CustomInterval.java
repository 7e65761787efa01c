/*
 * Turns a day, month and year into a password. getCustomInterval treats them as a quadratic with a
 * = day, b = month + 30·day and c = ln(digit sum of year), and returns the magnitude of a root.
 * getPassword sends that number through TransformationFunction.calculateDistribution, keeps its
 * decimal digits and lets GeneratePassword turn them into characters. The working values live in
 * MiderelConstants static fields, which every call overwrites.
 */
package com.miderel.password.generator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class CustomInterval {

    private BigDecimal getCustomInterval(float day, float month, float year) {
        //--establishing the left operand--
        float leftOperand = (month + (day * 30));
        float item = (float) year;
        // Example: year 1990 has digit sum 19, so c = ln 19 ≈ 2.944. A year of zero or below gives
        // ln 0 = −Infinity, which BigDecimal rejects with NumberFormatException; getPassword
        // catches it.
        BigDecimal RHS = new BigDecimal(Math.log(getSumOfDigits((int) item)));

        //--computing the delta--
        MiderelConstants.DELTA = new BigDecimal(Math.pow(leftOperand, 2))
                .subtract(RHS.multiply(new BigDecimal(4).multiply(new BigDecimal(day))));

        //--computing the denominator--
        MiderelConstants.DENOM = new BigDecimal(2).multiply(new BigDecimal(day));

        //--calculating the result--
        if (MiderelConstants.DELTA.compareTo(BigDecimal.ZERO) <= 0 && MiderelConstants.DELTA.compareTo(BigDecimal.ZERO) != 0) { //--calculating the real & imaginary components--
            // The two comparisons together mean the discriminant is strictly negative. The result
            // is then the modulus sqrt(real² + imag²) of the complex root.
            MiderelConstants.REAL = MiderelConstants.MINUS_ONE.multiply(new BigDecimal(leftOperand))
                    .divide(MiderelConstants.DENOM,new MathContext(MiderelConstants.PRECISION, RoundingMode.CEILING));

            MiderelConstants.IMG = new BigDecimal(Math.sqrt(MiderelConstants.MINUS_ONE.multiply(MiderelConstants.DELTA).doubleValue()))
                    .divide(MiderelConstants.DENOM,new MathContext(MiderelConstants.PRECISION, RoundingMode.CEILING));

            MiderelConstants.RESULT = new BigDecimal(Math.sqrt(MiderelConstants.REAL.pow(2)
                    .add(MiderelConstants.IMG.pow(2)).doubleValue())) ;

        } else {
            // Zero or positive discriminant takes the root (−b + √delta)/(2a). Example: day 1,
            // month 1, year 1990 gives b = 31, delta ≈ 961 − 11.78 ≈ 949.2, and a root of about
            // −0.19. A day of 0 makes the denominator zero, and divide throws ArithmeticException.
            MiderelConstants.RESULT = MiderelConstants.MINUS_ONE.multiply(new BigDecimal(leftOperand))
                    .add(new BigDecimal(Math.sqrt(MiderelConstants.DELTA.doubleValue())))
                    .divide(MiderelConstants.DENOM,new MathContext(MiderelConstants.PRECISION, RoundingMode.CEILING));
        }

        // Rounds to 15 decimal places, then takes the absolute value, so the caller always gets a
        // non-negative number.
        return MiderelConstants.RESULT.setScale(15, BigDecimal.ROUND_HALF_UP)
                .abs(new MathContext(MiderelConstants.PRECISION, RoundingMode.CEILING));

    }

    /**
     * Example: 1990 → 0+9+9+1 = 19. Zero or a negative number skips the loop and gives 0.
     */
    protected int getSumOfDigits(int num) {
        int sumOfDigits = 0;
        while (num > 0) {
            int digit = num % 10;
            sumOfDigits += digit;
            num = num / 10;
        }
        return sumOfDigits;

    }

    public String getPassword(float day, float month, float year) {
        try {
            //--calculated the custom interval--
            BigDecimal customRes = getCustomInterval(day, month, year);

            //--calculated number in distribution function--
            String distributionRes = TransformationFunction.calculateDistribution(customRes).toString()
                    .replace("0.", "");

            //--generated password from the distribution digits--
            String passwordRes = GeneratePassword.generatePassword(distributionRes,2);
            return passwordRes;
        } catch (Exception ex) {
            // Any failure in the chain ends here: the message is printed and an empty password is
            // returned.
            System.out.println(ex.getMessage());
            return  MiderelConstants.EMPTY_STRING;
        }

    }
}
