/*
 * Option that carries one boolean value, false until setValue is called. The constructor passes
 * its two arguments unchanged to Option.
 */
package cn.ralvonex.option;

public class CheckOption extends Option{
	 private boolean value;
	 
	public CheckOption(String titleKey, int optionContral) {
        super(titleKey, optionContral);
    }

    public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

}
