/*
 * Hosts one UserTwitterFragment in a FrameLayout built in code and passes it the intent extras as
 * its arguments. A topic name in the extras puts the topic in the title, and setTopicCounts adds
 * the total to it. On a fresh start, onPostCreate asks the fragment to refresh; after recreation
 * the restored fragment is reused, and no refresh starts here.
 */
package cn.ralvonex.light.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.ralvonex.light.R;
import cn.ralvonex.light.tab.UserTwitterFragment;
import cn.ralvonex.light.ui.FragmentActivityBase;

/**
 * 随记列表 outside the main tabs: a topic's twitters ("constant_topic_name"), the friends' twitters
 * ("is_friend_twitter") or a user's ("constant_user"). The list is UserTwitterFragment, which gets
 * the intent extras as its arguments and reports a topic's total through setTopicCounts.
 */
public class UserTwitterActivity extends FragmentActivityBase {

    private String mTopicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container needs an id so the fragment transaction and findFragmentById can find it.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        setContentView(content);

        mTopicName = getIntent().getStringExtra("constant_topic_name");
        if (!TextUtils.isEmpty(mTopicName)) {
            setTitle(getString(R.string.topictwittername, mTopicName));
        }
        // After recreation the FragmentManager restores the fragment itself, and adding one here
        // would stack a second list.
        if (savedInstanceState == null) {
            UserTwitterFragment fragment = new UserTwitterFragment();
            Bundle arguments = getIntent().getExtras();
            // An empty Bundle rather than null, so the fragment always gets arguments.
            fragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    /**
     * The fragment's views exist once onStart has run its transaction: a new screen loads the first page.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ((UserTwitterFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
        }
    }

    /**
     * Shows how many twitters the topic has.
     */
    public void setTopicCounts(int total) {
        // Does nothing on non-topic screens. For total 25 the title becomes the topic title, a
        // space, then topictwittertotalnum formatted with 25.
        if (!TextUtils.isEmpty(mTopicName)) {
            setTitle(getString(R.string.topictwittername, mTopicName) + " " + getString(R.string.topictwittertotalnum, total));
        }
    }

}
