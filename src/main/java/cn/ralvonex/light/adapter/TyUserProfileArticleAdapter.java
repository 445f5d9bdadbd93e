/*
 * Lists a user's posts using three row layouts chosen by how many images each post has: none, one,
 * or more than one. getItemViewType and getViewTypeCount let the ListView recycle a row only into
 * a position of the same layout. getView can therefore take the BaseConverView stored in a
 * recycled row's tag and just rebind it to the new entity.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.view.BaseConverView;
import cn.ralvonex.light.view.TyUserArticleMoreImgItemView;
import cn.ralvonex.light.view.TyUserArticleNormalItemView;
import cn.ralvonex.light.view.TyUserArticleSingleImgItemView;
import cn.ralvonex.twitter.bo.TwitterBo;

import java.util.List;

public class TyUserProfileArticleAdapter extends BaseAdapter {

    /**
     * View types must stay within 0 to COUNT_OF_TYPE minus 1, as the ListView requires of
     * getItemViewType.
     */
    static final int NORMAL = 0;
    static final int SINGLE_IMG = 1;
    static final int MORE_IMG = 2;
    static final int COUNT_OF_TYPE = 3;

    Context context;
    List<Entity> data;


    public TyUserProfileArticleAdapter(Context context, List<Entity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // data must not be null; unlike the other adapters, a null list is not treated as empty
        // here.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every entity must be a TwitterBo or this cast fails. SINGLE_IMG doubles as the image
        // count 1: no list or 0 images gives NORMAL, 1 gives SINGLE_IMG, and 3 gives MORE_IMG.
        TwitterBo twitterBo = (TwitterBo) getItem(position);
        if (twitterBo.getImageList() == null)
            return NORMAL;
        if (twitterBo.getImageList().size() == 0)
            return NORMAL;
        else if (twitterBo.getImageList().size() == SINGLE_IMG) {
            return SINGLE_IMG;
        } else if (twitterBo.getImageList().size() > SINGLE_IMG) {
            return MORE_IMG;
        }
        return NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_OF_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseConverView converView = null;
        // A row is created only when nothing is recycled, and it is its own tag so later binds can
        // fetch it without a lookup.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case NORMAL:
                    converView = new TyUserArticleNormalItemView(context);
                    convertView = converView;
                    convertView.setTag(converView);
                    break;
                case SINGLE_IMG:
                    converView = new TyUserArticleSingleImgItemView(context);
                    convertView = converView;
                    convertView.setTag(converView);
                    break;
                case MORE_IMG:
                    converView = new TyUserArticleMoreImgItemView(context);
                    convertView = converView;
                    convertView.setTag(converView);
                    break;
            }
        } else {
            converView = (BaseConverView) convertView.getTag();
        }
        Entity entity = (Entity) getItem(position);
        // converView stays null only for a type outside the three handled cases; the unbound
        // convertView is still returned.
        if (converView != null) {
            converView.bindView(entity, position);
        }
        return convertView;
    }

}
