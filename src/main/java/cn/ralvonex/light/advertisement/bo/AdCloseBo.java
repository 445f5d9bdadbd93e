/*
 * Wraps a single int type for an ad close event; the two constants supply values 0 and 1, and the
 * constructor does not check them.
 */
package cn.ralvonex.light.advertisement.bo;

public class AdCloseBo {

    private int type;

    public final static int ADCLOSE = 0;
    public final static int ADDESTORY = 1;

    public AdCloseBo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
