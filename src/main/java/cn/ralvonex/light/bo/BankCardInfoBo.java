/*
 * Describes one bound bank card: card number, bank name, code and icon, a background, a card
 * attribute, the bound mobile number and the binding time. The constructor reads every key with
 * JSONObject.getString and no fallback, so each of the eight keys must be present or a
 * JSONException is thrown. Only bindTime is converted, from text through DateUtils.parseFullDate.
 * ENTITY_CREATOR exposes that constructor to generic entity code, and the class has no toJson.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.JsonCreator;
import cn.ralvonex.util.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡信息
 *
 */
public class BankCardInfoBo extends Entity  {

	private static final long serialVersionUID = 1L;
	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 银行ICON
	 */
	private String bankIcon;
	/**
	 * 背景
	 */
	private String backGround;
	/**
	 * 银行名称
	 */
	private String bankName;
	/**
	 * 卡属性
	 */
	private String cardAttr;
	/**
	 * 绑定手机号
	 */
	private String mobile;
	/**
	 * 银行编码
	 */
	private String bankCode;
	/**
	 * 绑定时间
	 */
	private Date bindTime;
	
	public BankCardInfoBo() {
		
	}
	
	/**
	 * Keys are read in a fixed order. The first missing key aborts construction with a
	 * JSONException, so no partly filled object is returned.
	 */
	public BankCardInfoBo(JSONObject jsonObject) throws JSONException{
		this.cardNo = jsonObject.getString("cardNo");
		this.bankIcon =  jsonObject.getString("bankIcon");
		this.backGround = jsonObject.getString("backGround");
		this.bankName = jsonObject.getString("bankName");
		this.cardAttr = jsonObject.getString("cardAttr");
		this.mobile = jsonObject.getString("mobile");
		this.bankCode = jsonObject.getString("bankCode");
		// bindTime is cleared first so it stays null when no string is obtained. Otherwise the
		// text goes to DateUtils.parseFullDate, and that call's result decides the stored Date.
		String bindTimeStr = jsonObject.getString("bindTime");
        this.bindTime = null;
        if(bindTimeStr != null) {
            this.bindTime = DateUtils.parseFullDate(bindTimeStr);
		}
	}
	
	

	public String getBackGround() {
		return backGround;
	}


	public String getBankCode() {
		return bankCode;
	}



	public String getBankIcon() {
		return bankIcon;
	}



	public String getBankName() {
		return bankName;
	}

	public Date getBindTime() {
		return bindTime;
	}

	public String getCardAttr() {
		return cardAttr;
	}



	public String getCardNo() {
		return cardNo;
	}

	public String getMobile() {
		return mobile;
	}


	public void setBackGround(String backGround) {
		this.backGround = backGround;
	}


	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankIcon(String bankIcon) {
		this.bankIcon = bankIcon;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBindTime(Date bindTime) {
		this.bindTime = bindTime;
	}

	public void setCardAttr(String cardAttr) {
		this.cardAttr = cardAttr;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Lists all eight fields, with bindTime printed through Date.toString rather than in its JSON
	 * text form.
	 */
	@Override
	public String toString() {
		return "BankCardInfoBo [cardNo=" + cardNo + ", bankIcon=" + bankIcon
				+ ", backGround=" + backGround + ", bankName=" + bankName
				+ ", cardAttr=" + cardAttr + ", bindTime=" + bindTime
				+ ", mobile=" + mobile + ", bankCode=" + bankCode + "]";
	}



	/**
	 * Exposes the JSONObject constructor to generic entity code. A missing key propagates to the
	 * caller as a JSONException.
	 */
	public static JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
		@Override
		public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException{
			return new BankCardInfoBo(jsonObject);
		}
	};

}
