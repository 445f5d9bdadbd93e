/*
 * Extends MoreItem with a type string, an optional FindModule, and a flag telling whether the icon
 * is loaded from the network.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.FindModule;

public class ExpandMoreItem extends MoreItem{

	private String type;

	public ExpandMoreItem(String title, String desc, int iconId,String type) {
		super(title, desc, iconId);
		this.type=type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIconFromNet() {
		return isIconFromNet;
	}

	public void setIconFromNet(boolean iconFromNet) {
		isIconFromNet = iconFromNet;
	}

	private boolean isIconFromNet;

	public FindModule getFindModule() {
		return findModule;
	}

	public void setFindModule(FindModule findModule) {
		this.findModule = findModule;
	}

	private FindModule findModule;


	/**
	 * Only this constructor sets the network-icon flag to true. The four-argument one leaves it
	 * false until setIconFromNet is called.
	 */
	public ExpandMoreItem(String title, String desc, int iconId, String type,FindModule findModule) {
		this(title,desc,iconId,type);
		this.findModule=findModule;
		this.isIconFromNet=true;
	}
}
