/*
 * Records which flow finished, as one of the Type codes: 1 register, 2 binding, 3 password reset.
 */
package cn.ralvonex.light.register.entity;

public class FinishEntity{

    public int type;

    public FinishEntity(int type) {
        this.type = type;
    }

    public interface Type{
        int Register = 1; //注册成功
        int Binding = 2; //绑定成功
        int ForgetPwd = 3; //重置密码成功
    }
}
