/*
 * Loads a cached dynamic site configuration from SharedPreferences and applies its address entries
 * to the address configs held by ConfigManager. It then sends an HTTP request through the backup
 * URL name and stores the raw reply in the same cache. A fresh reply therefore takes effect only
 * on a later call to getDynamicSiteInfo. The singleton keeps params, context, preferences and the
 * last parsed GenericSiteBean across calls.
 */
package com.android.thinkive.framework.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态站点助手
 */
public class GenericDynamicSiteHelper {
	
    /**
     * Created lazily; volatile so the double-checked creation in getInstance publishes a fully
     * built object.
     */
    private static volatile GenericDynamicSiteHelper instance;
    /**
     * Request parameters for the site query. If still null when getDynamicSiteInfo runs, a default
     * set (funcNo 1108002 plus the package name) is built and kept for later calls.
     */
    private HashMap<String,String> params;
    private SharedPreferences preferences;
    private Context context ;
	private GenericSiteBean siteBean;
	/**
	 * Address config name used both to check that a site server is configured and as the request's
	 * URL name.
	 */
	private static String backupUrlName = "BACKUP_DYNAMIC_SERVER";
    
    private GenericDynamicSiteHelper(){
    	
    }
    
    public static GenericDynamicSiteHelper getInstance(){
    	
    	if(instance == null){
    		synchronized (SocketDynamicSiteHelper.class) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from each creating an instance.
				if(instance == null){
					instance = new GenericDynamicSiteHelper();
				}
			}
    	}
    	
    	return instance;
    	
    }
    
    /**
     * Takes effect only if called before getDynamicSiteInfo; the map is stored by reference.
     */
    public void setParam(HashMap<String,String> mParam){
    	this.params = mParam;
    }
    
    public void getDynamicSiteInfo() {
    	
    	
    	// Fetched on every call; the response listener below writes through this field.
    	context = ThinkiveInitializer.getInstance().getContext();
    	preferences = context.getSharedPreferences("generic_quotation_site", Context.MODE_PRIVATE);
    	
    	if(params == null){
    		params = new HashMap<String,String>();
    		params.put("funcNo", "1108002");
    		params.put("soft_no",context.getPackageName());
    		
    	}
    	
    	// 取出缓存在preferences的内容
    	String siteInfo = preferences.getString("site_info", "");
    	// Empty on first run, so no address is overridden until a reply has been cached.
    	if(!TextUtils.isEmpty(siteInfo)){
    		try {
				parseSiteInfo(new JSONObject(siteInfo));
				applyAddressConfigs();
			} catch (JSONException e) {
				// A malformed cache is only logged, and the network refresh below still runs.
				e.printStackTrace();
			}
    		
    	}

    	//备用站点
    	AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(backupUrlName);
    	// Without this config entry no request is sent and the cache stays as it was.
    	if(addressConfigBean == null){
    		Log.i("没有配置动态站点地址！！！");
    	}else{
    		RequestBean requestBean = new RequestBean();
			requestBean.setUrlName(backupUrlName);
			requestBean.setParam(params);
			requestBean.setProtocolType(ProtocolType.HTTP);
    		//去请求站点配置
    		NetWorkService.getInstance().request(requestBean, new ResponseListener() {
    			
				@Override
				public void onResponse(Object response) {
					JSONObject jsonObject = (JSONObject)response;
					if(jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())){
						Log.d("funcNo 1108002 response content = "+jsonObject.toString());
						// commit writes synchronously; the reply is parsed and applied only by a
						// later getDynamicSiteInfo call.
						preferences.edit().putString("site_info", jsonObject.toString()).commit();
					}else{
						Log.d("1108002 request response content = null!");
					}
					
				}

				@Override
				public void onErrorResponse(Exception error) {
					error.printStackTrace();
				}
			});
    	}
    	
    }
    
	/**
	 * Replaces siteBean for any non-null object. Results are filled only when both the dsName and
	 * results arrays exist, so a reply without dsName leaves results null and applyAddressConfigs
	 * changes nothing.
	 */
	private void parseSiteInfo(JSONObject jsonObject) {
		
		if(jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())){
			siteBean = new GenericSiteBean();
			String errorNo = jsonObject.optString("error_no");
			siteBean.setError_no(errorNo);
			String errorInfo = jsonObject.optString("error_info");
			siteBean.setError_info(errorInfo);
			JSONArray jsonArray = jsonObject.optJSONArray("dsName");
			if(jsonArray != null){
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String itemInfo = jsonArray.optString(i);
					arrayList.add(itemInfo);
				}
				siteBean.setDsName(arrayList);
				JSONArray addressList = jsonObject.optJSONArray("results");
				if(addressList == null){
					return;
				}
				ArrayList<GenericSiteBean.AddressEntry> resultsList = new ArrayList<GenericSiteBean.AddressEntry>();
				for (int i = 0; i < addressList.length(); i++) {
					JSONObject itemObject = addressList.optJSONObject(i);
					// Array items that are not objects are skipped.
					if(itemObject == null){
						continue;
					}
					GenericSiteBean.AddressEntry resultBean = new GenericSiteBean.AddressEntry();
					String address_key = itemObject.optString("address_key");
					resultBean.addressKey = address_key;
					String address_value = itemObject.optString("address_value");
					resultBean.addressValue = address_value;
					itemObject.optString("communication_protocol");
					resultsList.add(resultBean);
				}
				siteBean.setResults(resultsList);
			}
		}else{
			Log.d("902102 request response content = null!");
		}
		
	}
	
	/**
	 * Relies on parseSiteInfo having just set siteBean.
	 */
	private void applyAddressConfigs() {
		ArrayList<GenericSiteBean.AddressEntry> results = siteBean.getResults();
		if(results == null){
			return;
		}
		for (GenericSiteBean.AddressEntry addressEntry : results) {
			// Keys unknown to ConfigManager are ignored, so the reply can only override addresses
			// that are already configured.
			AddressConfigBean configBean = ConfigManager.getInstance().getAddressConfigBean(addressEntry.addressKey);
			if(configBean == null){
				continue;
			}
			// For example, "h1:80|h2:80" gives two candidates; an absent address_value (optString
			// returns "") gives one empty candidate.
			String[] split = addressEntry.addressValue.split("\\|");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < split.length; i++) {
				list.add(split[i]);
			}
			configBean.setValue(list);
			// The candidate at a random index over the list size becomes the priority address, so
			// with three candidates any of the three may be chosen.
			int random = RandomUtil.getRandom(configBean.getValue().size());
			configBean.setPriorityValue(configBean.getValue().get(random));
		}
		
	}
    
}
