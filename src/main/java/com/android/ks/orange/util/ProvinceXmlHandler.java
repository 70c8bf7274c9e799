/*
 * Builds the province list from SAX events. A province start element begins a new Province and an
 * empty city list, and each city start element appends a City to that list. The matching province
 * end element attaches the list, appends the province to the result and clears both fields. After
 * parsing, getProvinces returns the same list object the handler filled.
 */
package com.android.ks.orange.util;

import com.android.ks.orange.bean.City;
import com.android.ks.orange.bean.Province;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_city.xml, in file order:
 * <pre>
 * &lt;root&gt;
 *   &lt;province name="广东省"&gt;
 *     &lt;city name="广州市"&gt; (district elements inside a city are ignored) &lt;/city&gt;
 *   &lt;/province&gt;
 * &lt;/root&gt;
 * </pre>
 */
public class ProvinceXmlHandler extends DefaultHandler {

    private final List<Province> provinces = new ArrayList<Province>();
    private Province province;
    private ArrayList<City> cities;

    public List<Province> getProvinces() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = elementName(localName, qName);
        if ("province".equals(name)) {
            province = new Province();
            province.setName(attributes.getValue("name"));
            cities = new ArrayList<City>();
        } else if ("city".equals(name) && cities != null) {
            City city = new City();
            city.setName(attributes.getValue("name"));
            cities.add(city);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("province".equals(elementName(localName, qName)) && province != null) {
            province.setCityList(cities);
            provinces.add(province);
            // Both fields are cleared so that cities after this province's end tag do not land in
            // a province that has already been stored.
            province = null;
            cities = null;
        }
    }

    /** A parser that is not namespace aware leaves localName empty. */
    private static String elementName(String localName, String qName) {
        return localName != null && localName.length() > 0 ? localName : qName;
    }
}
