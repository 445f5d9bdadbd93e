/*
 * Hosts a SubCategoryListFragment under a title bar and passes it the category and optional
 * recommendation type taken from the launching intent. The screen needs a category extra: without
 * one it finishes before inflating any layout. The intent values are copied into the fragment's
 * arguments only when the fragment is first created.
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

public class SubCategoryListActivity extends AppCompatActivity {
    /**
     * Intent and fragment-argument key for the serialized Category. SubCategoryListFragment reads
     * it back under the same name.
     */
    public static final String EXTRA_CATEGORY = "category";
    /**
     * Key for an int recommendation type. A value above 0 makes the fragment load a recommendation
     * list instead of a plain category.
     */
    public static final String EXTRA_RECOMMAND_TYPE = "recommand_type";

    private FrameLayout contentFrame;
    private ImageView ivBack;
    private TextView tvTitle;
    private Category category;
    private SubCategoryListFragment subCategoryListFragment;
    private int recommandType;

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
     * Must run after assignViews and after category is set, because it reads both tvTitle and
     * category.
     */
    private void initFragment() {
        tvTitle.setText(category.getCat_name());
        subCategoryListFragment = (SubCategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // Arguments are built only for a new fragment. A fragment the manager restored keeps the
        // arguments it already had.
        if (null == subCategoryListFragment) {
            subCategoryListFragment = new SubCategoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_CATEGORY, category);
            // The int is boxed to an Integer here, and the fragment's getInt still reads it back
            // correctly.
            bundle.putSerializable(EXTRA_RECOMMAND_TYPE, recommandType);
            subCategoryListFragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, subCategoryListFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing and returning before setContentView means that assignViews and initFragment
        // never run without a category.
        if ((category = (Category) getIntent().getSerializableExtra(EXTRA_CATEGORY)) == null) {
            finish();
            return;
        }
        // Defaults to 0 when the extra is absent, which selects the plain category list.
        recommandType = getIntent().getIntExtra(EXTRA_RECOMMAND_TYPE, 0);
        setContentView(R.layout.activity_subtype);

        assignViews();
        initFragment();
    }
}
