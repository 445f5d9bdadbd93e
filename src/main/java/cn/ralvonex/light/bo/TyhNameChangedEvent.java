/*
 * Carries a changed name string through a package-visible field and its getter and setter.
 */
package cn.ralvonex.light.bo;

public class TyhNameChangedEvent {
    String tyhName;

    public String getTyhName() {
        return tyhName;
    }

    public void setTyhName(String tyhName) {
        this.tyhName = tyhName;
    }
}
