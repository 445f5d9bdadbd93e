/*
 * Describes one login option by a fixed name plus two int values: an icon resource id and a
 * description that stays 0 unless a constructor or setter supplies it.
 */
package cn.ralvonex.sso.bo;

public class SSOObject {
    private final String name;
    private int loginIconResId;
    private int description;

    public SSOObject(String name) {
        super();
        this.name = name;
    }

    public int getDescription() {
        return description;
    }

    public int getLoginIconResId() {
        return loginIconResId;
    }

    public String getName() {
        return name;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public void setLoginIconResId(int loginIconResId) {
        this.loginIconResId = loginIconResId;
    }

    /**
     * Chains to the three-argument constructor with description 0.
     */
    public SSOObject(String name, int loginIconResId) {
        this(name, loginIconResId, 0);
    }

    public SSOObject(String name, int loginIconResId, int description) {
        super();
        this.name = name;
        this.loginIconResId = loginIconResId;
        this.description = description;
    }
}
