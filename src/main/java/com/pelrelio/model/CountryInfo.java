package com.pelrelio.model;

/**
 * One entry of the country/region lists: the display name, the country code and the name in the
 * country's own language.
 */
public class CountryInfo {
    private final String countryName;
    private final String code;
    private final String localName;

    public CountryInfo(String countryName, String code, String localName) {
        this.countryName = countryName;
        this.code = code;
        this.localName = localName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCode() {
        return code;
    }

    public String getLocalName() {
        return localName;
    }
}
