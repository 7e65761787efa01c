/*
 * Approximates the standard normal cumulative distribution of the interval. It uses a fifth-degree
 * polynomial in K = 1/(1 + 0.2316419·|x|) times the normal density, rounded to 14 decimal places.
 */
package com.miderel.password.generator;

import java.math.BigDecimal;

public class TransformationFunction {

    public static BigDecimal calculateDistribution(BigDecimal interval) {
        BigDecimal distribution = new BigDecimal(0);

        BigDecimal modInterval = interval;

        double L = Math.abs(modInterval.doubleValue());

        double K = 1.0 / (1.0 + 0.2316419 * L);

        // Example: x = 0 gives K = 1; the coefficients sum to about 1.2533, times 1/√(2π) ≈
        // 0.3989, so DCND ≈ 0.5.
        double DCND = 1.0 - 1.0 / Math.sqrt((2 * Math.PI)) * Math.exp(-L * L / 2.) *
                (MiderelConstants.A1 * K + MiderelConstants.A2 * K * K + MiderelConstants.A3 * Math.pow(K, 3.0) +
                        MiderelConstants.A4 * Math.pow(K, 4.0) + MiderelConstants.A5 * Math.pow(K, 5.0));

        distribution = new BigDecimal(DCND).setScale(14,BigDecimal.ROUND_HALF_UP).abs();

        // The formula is computed on |x|, so negative inputs use the symmetry Φ(−x) = 1 − Φ(x).
        if (interval.doubleValue() < 0) {
            return new BigDecimal(1.0).subtract(distribution)
                    .setScale(14,BigDecimal.ROUND_HALF_UP);
        }
        return distribution.setScale(14,BigDecimal.ROUND_HALF_UP);
    }
}
