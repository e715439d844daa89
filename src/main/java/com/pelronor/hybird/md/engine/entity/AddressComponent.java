/*
 * Plain holder of an address split into country, province, city, district and street.
 */
package com.pelronor.hybird.md.engine.entity;

public class AddressComponent {
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
}
