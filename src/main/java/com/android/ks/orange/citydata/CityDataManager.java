/*
 * Parses the province_city.xml asset once with a SAX parser and a ProvinceXmlHandler, then answers
 * province names and per-province city names from two static collections. loadCities must run
 * before the lookups: until then provinces is an empty list and cityMap is empty. The single
 * instance is created eagerly when the class initializes and is reached through getInstance, while
 * the data itself lives in static fields shared by all callers.
 */
package com.android.ks.orange.citydata;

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

public class CityDataManager {
    /**
     * Starts empty, so getProvinceNames returns an empty list before loading; loadProvinces then
     * replaces it with the handler's list.
     */
    private static List<Province> provinces = new ArrayList<Province>();
    /**
     * Keyed by province name. If two provinces share a name, the later one's city list replaces
     * the earlier one, because HashMap.put overwrites the existing value.
     */
    private static Map<String, ArrayList<City>> cityMap= new HashMap<String, ArrayList<City>>();
    /**
     * Set after the first loadCities call so that later calls skip the parsing.
     */
    static boolean loaded = false;
    private static  CityDataManager  instance = new CityDataManager();
    private CityDataManager(){}
    public static CityDataManager getInstance() {
        return instance;
    }
    private String TAG = "CityDataManager";
    ProvinceXmlHandler handler;

    public void loadCities(Context context){
        if(!loaded) {
            try {
                InputStream file = context.getAssets().open("province_city.xml");
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                handler  = new ProvinceXmlHandler();
                // The handler collects provinces while the parser walks the document, and
                // loadProvinces reads its result afterwards.
                parser.parse(file, handler);
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // Runs after parsing because both steps read the handler's result, and buildCityMap
            // needs provinces filled in first.
            loadProvinces();
            buildCityMap();
            loaded = true;
        }
    }

    private void loadProvinces(){
        provinces = handler.getProvinces();
    }

    private void buildCityMap(){
        for (int i = 0; i < provinces.size(); i++) {
            Province p = provinces.get(i);
            ArrayList<City> cities = p.getCityList();
            cityMap.put(p.getName(), cities);
        }
    }

    public List<String> getProvinceNames(){
        List<String> names = new ArrayList<String>();
        for(Province p: provinces){
            names.add(p.getName());
        }
        return names;
    }

    /**
     * provinceName should be a name returned by getProvinceNames, since the lookup matches by
     * exact HashMap key equality.
     */
    public List<String> getCityNames(String provinceName){
        List<String> names = new ArrayList<String>();
        List<City> cities = cityMap.get(provinceName);
        for(City city: cities){
            names.add(city.getName());
        }
        return names;
    }
}
