/*
 * Shares one entity list with its parent adapter, so the row edits below change what the list
 * shows. Neither method calls notifyDataSetChanged. The account source is only stored for callers
 * to read.
 */
package cn.ralvonex.light.adapter;

import android.content.Context;

import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.account.AccountSource;
import cn.ralvonex.light.bo.RefreshItemBo;
import cn.ralvonex.light.bo.SearchItemBo;
import cn.ralvonex.light.context.ApplicationController;

/**
 * The "prefer" (liked boards) feed of PreferView. Its rows are those of the recommend list (notes,
 * ads, the search row and the refresh row); the extra rows are the search row at the top, which
 * the view removes and adds again whenever the list is rebuilt.
 */
public class PreferAdapter extends RecommandListAdapter {

    private final List<Entity> mEntities;
    private final AccountSource mAccountSource;

    public PreferAdapter(Context context, List<Entity> entities, AccountSource accountSource) {
        super(context, entities, ApplicationController.getConfiguration(context));
        mEntities = entities;
        mAccountSource = accountSource;
    }

    public AccountSource getAccountSource() {
        return mAccountSource;
    }

    /**
     * Removes the search and refresh rows.
     */
    public void removeExtraItems() {
        // Walks backwards so that removing an entry does not shift entries that have not been
        // checked yet.
        for (int i = mEntities.size() - 1; i >= 0; i--) {
            Entity entity = mEntities.get(i);
            if (entity instanceof SearchItemBo || entity instanceof RefreshItemBo) {
                mEntities.remove(i);
            }
        }
    }

    /**
     * Puts the search row at the top of a list that has entries.
     */
    public void addExtraItems() {
        // An empty list gets no search row, and a search row already at position 0 is not added a
        // second time.
        if (!mEntities.isEmpty() && !(mEntities.get(0) instanceof SearchItemBo)) {
            mEntities.add(0, new SearchItemBo());
        }
    }
}
