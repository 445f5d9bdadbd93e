/*
 * Common status fields that the reader's response beans, such as BookInfoBean and
 * AllCategoriesBean, inherit.
 */
package cn.ralvonex.light.reader.model.bean;

/**
 * Envelope of every reader server response: success is 1 when the call worked, code and message
 * describe the result.
 */
public class BaseBean {

    private String code;
    private String message;
    /**
     * success is an int that stays 0 when unset; code is kept as text.
     */
    private int success;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
