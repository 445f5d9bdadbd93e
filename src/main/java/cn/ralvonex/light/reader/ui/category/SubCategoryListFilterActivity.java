/*
 * Hosts a SubCategoryListFilterFragment for one category under a title bar showing that category's
 * name. The category comes from the launching intent. If it is missing, the screen finishes before
 * inflating its layout, so the later steps can rely on it. This is the screen
 * AllCategoriesFragment opens when a category is tapped.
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
import cn.ralvonex.light.reader.model.bean.Category;

public class SubCategoryListFilterActivity extends AppCompatActivity {
    /**
     * Intent and argument key under which the serialized Category travels from the caller to the
     * fragment.
     */
    public static final String EXTRA_CATEGORY = "category";

    private FrameLayout contentFrame;
    private ImageView ivBack;
    private TextView tvTitle;
    private Category category;
    private SubCategoryListFilterFragment subCategoryListFilterFragment;

    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        contentFrame = (FrameLayout) findViewById(R.id.content);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Needs assignViews and the category first, because the title is set from the category name.
     */
    private void initFragment() {
        tvTitle.setText(category.getCat_name());
        subCategoryListFilterFragment = (SubCategoryListFilterFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // The category is put into the arguments only for a freshly created fragment. A fragment
        // restored by the manager keeps the arguments it had.
        if (null == subCategoryListFilterFragment) {
            subCategoryListFilterFragment = new SubCategoryListFilterFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_CATEGORY, category);
            subCategoryListFilterFragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, subCategoryListFilterFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards every later step: without a category nothing is inflated and the screen closes.
        if ((category = (Category) getIntent().getSerializableExtra(EXTRA_CATEGORY)) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_subtype);

        assignViews();
        initFragment();
    }
}
