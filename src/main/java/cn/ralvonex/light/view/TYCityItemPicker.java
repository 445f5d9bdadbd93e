/*
 * A two-column province and city picker built on TYItemPicker. The province column holds the
 * trimmed names from the CityBo.Province list, and onItemValueChanged refills the city column from
 * the province at the given index. setProvinceList calls it once, so the cities of the initially
 * selected province appear. setProvince and setCity select entries by exact name, and getLocation
 * joins the two current values.
 */
package cn.ralvonex.light.view;

import android.content.Context;

import cn.ralvonex.bo.CityBo;

import java.util.ArrayList;
import java.util.List;

/***
 * 省市选择器
 */
public class TYCityItemPicker extends TYItemPicker {
    private List<CityBo.Province> listProvinceData;
    private final List<String> listProvince = new ArrayList<>();
    /**
     * Cities of the province most recently loaded into the city column; setCity searches this
     * list.
     */
    private List<String> listCity = new ArrayList<>();
    private final PickerView mPickerViewProvince;
    private final PickerView mPickerViewCity;

    public TYCityItemPicker(Context context, List<CityBo.Province> pairs) {
        super(context);
        mPickerViewProvince = addPicker();
        mPickerViewCity = addPicker();
        setProvinceList(pairs);
    }

    public String getCity() {
        if (mPickerViewCity == null) {
            return null;
        }
        return mPickerViewCity.getCurrentValue();
    }

    public String getLocation() {
        // For example, province A and city B give "A-B"; a null value is written as "null".
        return getProvince() + "-" + getCity();
    }

    public String getProvince() {
        if (mPickerViewProvince == null) {
            return null;
        }

        return mPickerViewProvince.getCurrentValue();
    }

    @Override
    protected void onItemValueChanged(PickerView picker, int oldVal) {
        if (picker == mPickerViewProvince) {
            //省份切换触发
            if (listProvinceData != null && oldVal >= 0 && oldVal < listProvinceData.size()) {
                CityBo.Province province = listProvinceData.get(oldVal);
                listCity = null;
                if (province != null) {
                    listCity = province.getCities();
                }
                mPickerViewCity.setData(listCity);
            }
        }
    }

    public void setCity(String city) {
        if (listCity == null) {
            return;
        }
        for (int i = 0; i < listCity.size(); i++) {
            // The first exact match wins; a name not in the list leaves the selection unchanged.
            // setProvince follows the same rule.
            if (listCity.get(i).equals(city)) {
                mPickerViewCity.setCurrent(i);
                break;
            }
        }
    }

    public void setProvince(String province) {
        if (listProvince == null) {
            return;
        }
        for (int i = 0; i < listProvince.size(); i++) {
            if (listProvince.get(i).equals(province)) {
                mPickerViewProvince.setCurrent(i);
                break;
            }
        }
    }

    public void setProvinceList(List<CityBo.Province> pairs) {
        listProvinceData = pairs;
        listProvince.clear();

        if (pairs != null) {
            for (int i = 0; i < pairs.size(); i++) {
                // Every province must have a non-null name. Names are trimmed, so setProvince must
                // be given the trimmed form.
                listProvince.add(pairs.get(i).getName().trim());
            }
        }
        mPickerViewProvince.setData(listProvince);
        // setData selects the first province without a change event; its cities are shown too.
        onItemValueChanged(mPickerViewProvince, mPickerViewProvince.getCurrent());
    }

}
