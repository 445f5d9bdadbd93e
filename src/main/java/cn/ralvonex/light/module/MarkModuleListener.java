/*
 * Callback interface whose only method, onMarkModule, receives a ForumModule.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.bo.ForumModule;

public interface MarkModuleListener {
	
	/**
	 * 添加版块
	 */
	void onMarkModule(ForumModule forumModule);
	
}
