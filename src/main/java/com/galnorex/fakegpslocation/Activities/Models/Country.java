/*
 * One country row from getCountry: id, display name and short code.
 */
package com.galnorex.fakegpslocation.Activities.Models;

public class Country {
    public String CountryId;
    public String countryName;
    public String sortName;
}
