/*
 * A SecretMicrobbsUserCard copied from another card, with a checked flag added that starts false.
 * toSecretMicrobbsUserCard copies it back into a plain card without the flag.
 */
package cn.ralvonex.light.bo;

public class MicrobbsMemberInfo extends SecretMicrobbsUserCard {

    /**
     * 标签支付类型： 大号。
     */
    public static final int PAY_TYPE_DAHAO = 1;

    private static final long serialVersionUID = 1L;
    private boolean mIsChecked;

    public MicrobbsMemberInfo(SecretMicrobbsUserCard userCard) {
        copy(userCard);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public SecretMicrobbsUserCard toSecretMicrobbsUserCard() {
        SecretMicrobbsUserCard userCard = new SecretMicrobbsUserCard();
        userCard.copy(this);
        return userCard;
    }
}
