/*
 * Screen that shows every book category: a title bar with a back button and an
 * AllCategoriesFragment placed in the content frame. onCreate inflates the layout first, then
 * wires the views, then installs the fragment, because both later steps look up views and the
 * container by id.
 */
package cn.ralvonex.light.reader.ui.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;

public class AllCategoriesActivity extends AppCompatActivity {
    private FrameLayout contentFrame;
    private ImageView ivBack;
    private TextView tvTitle;
    private AllCategoriesFragment allCategoriesFragment;

    /**
     * Looks up the title bar views in the inflated layout, sets the fixed title, and makes the
     * back arrow close the screen.
     */
    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        contentFrame = (FrameLayout) findViewById(R.id.content);

        tvTitle.setText(
                getResources().getString(R.string.allcategories_activity_title));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initFragment(@Nullable Bundle savedInstanceState) {
        // After the activity is recreated, the fragment manager may already hold the fragment in
        // the content container. Reusing it avoids building a second copy.
        allCategoriesFragment = (AllCategoriesFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (null == allCategoriesFragment) {
            allCategoriesFragment = new AllCategoriesFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, allCategoriesFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_categories);

        assignViews();
        initFragment(savedInstanceState);
    }
}
