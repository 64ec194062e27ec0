/*
 * Reads the bundled database through MyDatabase on Robolectric's application and checks the rows
 * it returns. getCountry yields all five countries with France first, and getCity(countryId,
 * search) yields that country's cities in table order, narrowed by the search text.
 */
package com.galnorex.fakegpslocation.Activities.Database;

import static org.junit.Assert.assertEquals;

import com.galnorex.fakegpslocation.Activities.Models.City;
import com.galnorex.fakegpslocation.Activities.Models.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bundled database's rules: every country with its code, and cities joined through states. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {
    private final MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());

    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.cityName);
        }
        return names;
    }

    @Test
    public void getCountryReadsEveryRow() {
        List<Country> countries = db.getCountry();
        // Five countries in all, the same count the home screen's country list shows.
        assertEquals(5, countries.size());
        Country france = countries.get(0);
        assertEquals("1", france.CountryId);
        assertEquals("France", france.countryName);
        assertEquals("FR", france.sortName);
    }

    @Test
    public void getCityKeepsThatCountrysCitiesAndFiltersBySearch() {
        assertEquals(List.of("Paris", "Versailles", "Marseille", "Nice"), names(db.getCity("1", "")));
        // Case is ignored: "AR" keeps Paris and Marseille, whose names hold "ar", and drops
        // Versailles and Nice.
        assertEquals(List.of("Paris", "Marseille"), names(db.getCity("1", "AR")));
        // A city of another country is never returned, even when its name matches the search.
        assertEquals(List.of(), names(db.getCity("2", "Paris")));
    }
}
