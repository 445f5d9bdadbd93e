/*
 * Builds a province list with city names from two parts of the response. "proviceList" gives the
 * provinces and their order, and "cityMap" maps each province code, as a string key, to an array
 * of city objects. Provinces must be parsed before cities, because the city pass walks
 * provinceList to find which keys to look up.
 */
package cn.ralvonex.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityBo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * The id and name are fixed at construction. The city list starts empty and is filled in place
     * by CityBo.parse through getCities.
     */
    public static class Province implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int id;

        private final String name;

        private final List<String> cities;

        public Province(final int id, final String name) {
            this.id = id;
            this.name = name;
            this.cities = new ArrayList<String>();
        }

        /**
         * @return the cities
         */
        public List<String> getCities() {
            return cities;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

    }

    /**
     * 省列表
     */
    private final List<Province> provinceList = new ArrayList<Province>();

    /**
     * @return the provinceList
     */
    public List<Province> getProvinceList() {
        // Returns the live list that parse clears and refills, not a copy.
        return provinceList;
    }

    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(final JSONObject json) throws JSONException {
            return new CityBo(json);
        }
    };

    /**
     * Clearing first means a second parse replaces the provinces rather than appending to them.
     */
    private void parse(final JSONObject json) throws JSONException {
        provinceList.clear();
        // Only this exact key spelling is read. A response that uses any other spelling leaves the
        // list empty, and then no cities are read either.
        if (json.has("proviceList")) {
            JSONArray jsonArray = json.getJSONArray("proviceList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int provinceCode = jsonObject.getInt("provinceCode");
                    Province province = new Province(provinceCode, jsonObject.getString("provinceName"));
                    this.provinceList.add(province);
                }
            }
        }
        if (json.has("cityMap")) {
            JSONObject cityMapJson = json.getJSONObject("cityMap");
            if (cityMapJson != null) {
                for (int i = 0, size = provinceList.size(); i < size; i++) {
                    Province province = provinceList.get(i);
                    // For province code 11 this reads cityMap["11"]. If the key is missing,
                    // getJSONArray throws JSONException, so every listed province needs an entry
                    // in cityMap.
                    JSONArray jsonArray = cityMapJson.getJSONArray(String.valueOf(province.getId()));
                    if (jsonArray != null) {
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject cityJson = jsonArray.getJSONObject(k);
                            province.getCities().add(cityJson.getString("cityName"));
                        }
                    }
                }
            }
        }
    }

    public CityBo() {
        super();
    }

    /**
     * this() runs the default constructor before parse fills provinceList.
     */
    private CityBo(final JSONObject json) throws JSONException {
        this();
        parse(json);
    }

}
