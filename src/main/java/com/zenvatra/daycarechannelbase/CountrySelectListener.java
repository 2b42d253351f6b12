/*
 * Single-method callback that CountrySelector invokes when a list row is tapped.
 */
package com.zenvatra.daycarechannelbase;

/**
 * Receives the country chosen in CountrySelector and its calling code (digits only).
 */
public interface CountrySelectListener {
    void onCountrySelected(String countryName, String dialCode);
}
