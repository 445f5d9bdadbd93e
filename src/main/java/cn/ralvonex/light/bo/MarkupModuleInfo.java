/*
 * Wraps a ForumModule by copying its data into a new instance with a markup flag. The flag starts
 * true and setMarkup can change it.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.ForumModule;

public class MarkupModuleInfo extends ForumModule {

    private boolean mIsMarkup;

    public MarkupModuleInfo(ForumModule module) {
        copy(module);
        mIsMarkup = true;
    }

    public boolean isMarkup() {
        return mIsMarkup;
    }

    public void setMarkup(boolean markup) {
        mIsMarkup = markup;
    }
}
