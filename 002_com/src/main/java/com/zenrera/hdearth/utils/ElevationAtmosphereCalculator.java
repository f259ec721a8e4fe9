/*
 * Estimates air pressure and equivalent oxygen percentage at an elevation using a two-layer
 * standard atmosphere. Below 11000 m, temperature falls linearly and pressure follows a power law;
 * above that, an isothermal exponential decay starts from the pressure at the tropopause. The
 * oxygen figure scales the sea-level percentage by the pressure ratio.
 */
package com.zenrera.hdearth.utils;

public final class ElevationAtmosphereCalculator {

    private static final double SEA_LEVEL_PRESSURE_KPA = 101.325;
    private static final double SEA_LEVEL_OXYGEN_PERCENTAGE = 20.95;
    private static final double STANDARD_GRAVITY_M_PER_S2 = 9.80665;
    private static final double DRY_AIR_GAS_CONSTANT_J_PER_KG_K = 287.05287;
    private static final double SEA_LEVEL_TEMPERATURE_KELVIN = 288.15;
    private static final double TROPOSPHERE_LAPSE_RATE_K_PER_METER = 0.0065;
    private static final double TROPOPAUSE_ALTITUDE_METERS = 11000.0;

    // g / (R * L)
    private static final double TROPOSPHERE_PRESSURE_EXPONENT = 5.255879812716677;
    private static final double TROPOPAUSE_TEMPERATURE_KELVIN = 216.65;
    /**
     * Evaluates to about 22.63 kPa, the power-law pressure at 11000 m, so the two layers meet
     * continuously.
     */
    private static final double TROPOPAUSE_PRESSURE_KPA =
            Math.pow(TROPOPAUSE_TEMPERATURE_KELVIN / SEA_LEVEL_TEMPERATURE_KELVIN,
                    TROPOSPHERE_PRESSURE_EXPONENT)
                    * SEA_LEVEL_PRESSURE_KPA;

    private ElevationAtmosphereCalculator() {
    }

    public static double calculateAtmosphericPressureKpa(double elevationMeters) {
        double altitude = sanitizeAltitude(elevationMeters);
        // At 11000 m the ratio is 1 - 71.5/288.15 = 216.65/288.15, which matches the tropopause
        // constants. Negative elevations give a ratio above 1 and pressure above sea level.
        if (altitude <= TROPOPAUSE_ALTITUDE_METERS) {
            double temperatureRatio = 1.0
                    - altitude * TROPOSPHERE_LAPSE_RATE_K_PER_METER / SEA_LEVEL_TEMPERATURE_KELVIN;
            return Math.pow(temperatureRatio, TROPOSPHERE_PRESSURE_EXPONENT)
                    * SEA_LEVEL_PRESSURE_KPA;
        }
        // Isothermal layer above the tropopause
        return TROPOPAUSE_PRESSURE_KPA
                * Math.exp((altitude - TROPOPAUSE_ALTITUDE_METERS) * -STANDARD_GRAVITY_M_PER_S2
                / (DRY_AIR_GAS_CONSTANT_J_PER_KG_K * TROPOPAUSE_TEMPERATURE_KELVIN));
    }

    public static double calculateEquivalentOxygenPercentage(double elevationMeters) {
        // At 1000 m the pressure is about 89.87 kPa, so the result is 89.87 * 20.95 / 101.325 ≈
        // 18.58 percent.
        return calculateAtmosphericPressureKpa(elevationMeters)
                * SEA_LEVEL_OXYGEN_PERCENTAGE / SEA_LEVEL_PRESSURE_KPA;
    }

    private static double sanitizeAltitude(double elevationMeters) {
        // NaN or infinite input is treated as sea level, yielding 101.325 kPa and 20.95 percent
        // instead of propagating NaN.
        return Double.isNaN(elevationMeters) || Double.isInfinite(elevationMeters)
                ? 0.0
                : elevationMeters;
    }
}
