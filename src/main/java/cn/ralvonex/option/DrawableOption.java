package cn.ralvonex.option;

/**
 * 带图标的配置项
 */
public class DrawableOption extends Option {
    /**
     * The drawable int is set by the last two constructors or by setDrawable, and stays 0
     * otherwise.
     */
    private int drawable;

    public DrawableOption() {
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public DrawableOption(String titleKey, int titleName, int drawable) {
        super(titleKey, titleName);
        this.drawable = drawable;
    }

    /**
     * The four leading arguments go unchanged to the matching Option constructor, and only
     * drawable is kept here.
     */
    public DrawableOption(String titleKey, String summary, String argument, int optionControl, int drawable) {
        super(titleKey, summary, argument, optionControl);
        this.drawable = drawable;
    }

}
