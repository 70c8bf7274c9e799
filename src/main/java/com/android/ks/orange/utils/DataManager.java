/*
 * Loads a province/city XML asset once per process into static state and answers name lookups from
 * it. loadData parses the asset with SAX through ProvinceXmlHandler, copies its provinces into
 * provinceList, and indexes each province's city list by name in provinceCityMap. getProvinceList
 * and getCityList read only that state, so loadData must run before them.
 */
package com.android.ks.orange.utils;

import android.content.Context;

import com.android.ks.orange.bean.City;
import com.android.ks.orange.bean.Province;
import com.android.ks.orange.util.ProvinceXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DataManager {
    private static List<Province> provinceList = new ArrayList<Province>();
    private static Map<String, ArrayList<City>> provinceCityMap =
            new HashMap<String, ArrayList<City>>();
    /**
     * Static, so the guard covers every caller of the singleton for the life of the process.
     */
    static boolean isLoaded = false;
    private static DataManager instance = new DataManager();
    ProvinceXmlHandler handler;
    private String TAG = DataManager.class.getSimpleName();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    public void loadData(Context context) {
        // Later calls return at once, even with a different context.
        if (!isLoaded) {
            InputStream inputStream;
            try {
                inputStream = context.getAssets().open("province_city.xml");
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser parser = spf.newSAXParser();
                handler = new ProvinceXmlHandler();

                // The handler collects provinces while the parser walks the stream, and the list
                // is read only after parse returns.
                parser.parse(inputStream, handler);
                // The stream is closed only when parsing succeeds; the catch branches just print
                // the stack trace.
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // These run even after a caught exception, and isLoaded is then set, so loading is not
            // retried.
            initProvinceList();
            initProvinceCityMap();
            isLoaded = true;
        }
    }

    private void initProvinceList() {

        provinceList = handler.getProvinces();

    }

    private void initProvinceCityMap() {
        for (int i = 0; i < provinceList.size(); i++) {
            Province province = provinceList.get(i);
            ArrayList<City> cityList = province.getCityList();
            // Provinces sharing a name overwrite earlier entries, so the last one wins.
            provinceCityMap.put(province.getName(), cityList);
        }
    }

    /**
     * Builds a new list of names on each call, in the order the handler produced them.
     */
    public List<String> getProvinceList() {
        ArrayList<String> provinces = new ArrayList<String>();
        for (Province pvc : provinceList) {
            provinces.add(pvc.getName());
        }
        return provinces;
    }

    public List<String> getCityList(String province) {

        ArrayList<String> cities = new ArrayList<String>();
        // province must match a loaded name exactly; get returns null for any other key.
        List<City> cityList = provinceCityMap.get(province);
        for (City city : cityList) {
            cities.add(city.getName());
        }
        return cities;

    }
}
