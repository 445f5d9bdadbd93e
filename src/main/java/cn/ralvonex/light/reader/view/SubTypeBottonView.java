/*
 * Custom view that inflates a picture-and-title layout into itself and forwards the setters to
 * those two child views. Both children are looked up once in the constructor, so each setter acts
 * on the inflated layout.
 */
package cn.ralvonex.light.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvonex.light.R;

/**
 * 子频道的Item View（图片 + 标题）
 */
public class SubTypeBottonView extends RelativeLayout {
    private ImageView image;
    private TextView title;

    /**
     * Only the XML-inflation constructor exists, so this view is built from a layout file or with
     * an explicit attribute set.
     */
    public SubTypeBottonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_sub_type_button, this);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.module_title);
    }

    public void setImage(int imageId){
        image.setImageResource(imageId);
    }

    public void setTitle(String titleStr){
        title.setText(titleStr);
    }
}
