/*
 * A FrameLayout base for item views. Each constructor calls the abstract initView, so subclass
 * setup runs inside the super constructor, before the subclass's own field initializers.
 * Subclasses then fill the view per item through bindView.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.ralvonex.bo.Entity;

/**
 * 通用视图
 * 
 */
public abstract class BaseConverView extends FrameLayout {

    public BaseConverView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    public BaseConverView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public BaseConverView(Context context){
        super(context);
        initView(context);
    }

    /**
     * Fields that a subclass assigns here but also gives initializers to are overwritten
     * afterwards by those initializers.
     */
    protected abstract void initView(Context context);

    /**
     * 绑定视图
     * 
     * @param entity 实体数据
     */
    public abstract void bindView(Entity entity, int position);

    /**
     * 绑定视图
     * 
     * @param entity 实体数据
     */
    protected void bindView(Entity entity, Entity entity_, int position) {
    }
}
