/*
 * Holds one int, fixed at construction and read back through getType; what each value selects is
 * up to the code that reads it.
 */
package cn.ralvonex.light.data;

/**
 * Tells a load task which of the screen's requests to run.
 */
public class RequestOptions {

    private final int type;

    public RequestOptions(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
