/*
 * Reads a bundled SQLite file of countries and cities through SQLiteAssetHelper, which opens the
 * database under DATABASE_NAME. getCountry returns every row of the countries table. getCity
 * returns the names of cities whose state belongs to one country, optionally narrowed by a
 * substring. Both methods walk a cursor from the first row to the last, close it, and return a new
 * list, and callers close the helper afterwards.
 */
package com.galnorex.fakegpslocation.Activities.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galnorex.fakegpslocation.Activities.Models.City;
import com.galnorex.fakegpslocation.Activities.Models.Country;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class MyDatabase extends SQLiteAssetHelper {

    /**
     * Version handed to the helper constructor, which compares it with the stored database when
     * deciding on an upgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Country.sqlite";

    private static final String COUNTRY_TABLE = "countries";
    private static final String COUNTRY_ID = "id";
    private static final String COUNTRY_SORTNAME = "sortname";
    private static final String COUNTRY_NAME = "name";


    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    public ArrayList<Country> getCountry() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Country> countryList = new ArrayList<>();

        // With no selection, grouping or ordering, every country is returned in whatever order
        // SQLite yields.
        Cursor cursor = db.query(COUNTRY_TABLE, new String[]{COUNTRY_ID,
                        COUNTRY_SORTNAME, COUNTRY_NAME}, null, null, null, null,
                null);
        cursor.moveToFirst();
        // The loop runs once per row, so an empty table yields an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            Country country = new Country();
            // Columns are found by name, so the order of the projection above does not matter.
            country.CountryId = cursor.getString(cursor.getColumnIndex(COUNTRY_ID));
            country.countryName = cursor.getString(cursor.getColumnIndex(COUNTRY_NAME));
            country.sortName = cursor.getString(cursor.getColumnIndex(COUNTRY_SORTNAME));
            countryList.add(country);
            cursor.moveToNext();
        }

        cursor.close();

        return countryList;
    }

    public ArrayList<City> getCity(String country_id,String search) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<City> cityList = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder rawQuery = new StringBuilder();
        // Cities reach a country only through states: cities.state_id joins states.id, filtered on
        // states.country_id. Only the name column is selected, and it is read as index 0 below.
        rawQuery.append("select cities.name from cities inner join states on cities.state_id = states.id where states.country_id = ?");
        args.add(String.valueOf(country_id));
        // A null or empty search skips the LIKE clause. Otherwise the % wrapping matches the text
        // anywhere, so "an" matches "Annecy" and "Milan". The values are bound as ? arguments
        // rather than spliced into the SQL.
        if(!TextUtils.isEmpty(search)){
            rawQuery.append(" and cities.name like ?");
            args.add("%"+search+"%");
        }

        // The args order must follow the placeholders: the country id first, then the optional
        // pattern.
        Cursor cursor = db.rawQuery(rawQuery.toString(),args.toArray(new String[0]));
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            City city = new City();
            city.cityName = cursor.getString(0);
            cityList.add(city);
            cursor.moveToNext();
        }

        cursor.close();

        return cityList;
    }
}
