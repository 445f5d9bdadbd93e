/*
 * Keeps a list of article fragments, each added at most once, and passes a night-mode change to
 * every one of them in the order they were added.
 */
package cn.ralvonex.light.profile;

import cn.ralvonex.light.fragment.ArticleBaseFragment;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArticleFragmentProxy {

    /**
     * Copy-on-write lets setOnNightModeChanged iterate over a snapshot even if fragments are added
     * meanwhile.
     */
    private final List<ArticleBaseFragment> listFragment = new CopyOnWriteArrayList<ArticleBaseFragment>();

    public void addArticleFragment(ArticleBaseFragment articleBaseFragment) {
        Objects.requireNonNull(articleBaseFragment, "articleBaseFragment is null");
        if (!listFragment.contains(articleBaseFragment)) {
            listFragment.add(articleBaseFragment);
        }
    }

    public void setOnNightModeChanged() {
        for (ArticleBaseFragment articleBaseFragment : listFragment) {
            articleBaseFragment.setOnNightModeChanged();
        }
    }
}
