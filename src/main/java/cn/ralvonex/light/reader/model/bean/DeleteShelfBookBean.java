/*
 * Holds one affectcount value as a String, not a number; MOCK_JSON is a sample where it is "1", so
 * counting needs parsing.
 */
package cn.ralvonex.light.reader.model.bean;

public class DeleteShelfBookBean {
    public static String MOCK_JSON = "{\n    \"affectcount\": \"1\"\n}";
    /**
     * affectcount : 1
     */

    private String affectcount;

    public String getAffectcount() {
        return affectcount;
    }

    public void setAffectcount(String affectcount) {
        this.affectcount = affectcount;
    }
}
