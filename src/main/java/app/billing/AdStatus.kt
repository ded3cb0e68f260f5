/*
 * Two-valued ad state, either NO_ADS or ALL_ADS.
 */
package app.billing

enum class AdStatus {
    NO_ADS, ALL_ADS
}
