/*
 * Holds a single ismark value as a String; MOCK_JSON is a sample object in which it is "1".
 */
package cn.ralvonex.light.reader.model.bean;

public class CheckBookInShelfResultBean {
    public static String MOCK_JSON = "{\n    \"ismark\": \"1\"\n}";
    /**
     * ismark : 1
     */

    private String ismark;

    public String getIsmark() {
        return ismark;
    }

    public void setIsmark(String ismark) {
        this.ismark = ismark;
    }
}
