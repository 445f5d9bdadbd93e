/*
 * Holds one parsed site reply: its error code and text, the dsName list, and the address entries
 * that GenericDynamicSiteHelper copies into matching address configs.
 */
package com.android.thinkive.framework.site;

import java.util.ArrayList;

public class GenericSiteBean {

	private String errorInfo;
	private String errorNo;
	private ArrayList<String> dsName;
	private ArrayList<AddressEntry> results;
	
	/**
	 * Fields are package-private and set directly by the helper; addressValue may hold several
	 * addresses separated by "|".
	 */
	static final class AddressEntry{
		String addressKey;
		String addressValue;
	}
	
	public ArrayList<AddressEntry> getResults() {
		return this.results;
	}
	public void setResults(ArrayList<AddressEntry> results) {
		this.results = results;
	}
	public ArrayList<String> getDsName() {
		return this.dsName;
	}
	public void setDsName(ArrayList<String> dsName) {
		this.dsName = dsName;
	}
	public String getError_info() {
		return this.errorInfo;
	}
	public void setError_info(String error_info) {
		this.errorInfo = error_info;
	}
	public String getError_no() {
		return this.errorNo;
	}
	public void setError_no(String error_no) {
		this.errorNo = error_no;
	}
	
}
