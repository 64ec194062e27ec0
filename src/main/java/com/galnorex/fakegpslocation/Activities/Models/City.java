/*
 * One city row from getCity: it carries only the city's name.
 */
package com.galnorex.fakegpslocation.Activities.Models;

public class City {
    public String cityName;
}
