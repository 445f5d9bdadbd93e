/*
 * Shows a book's table of contents. The static launcher packs a BookSummary into the intent, and
 * onCreate reads it back, sets up the shared title bar and hosts a BookContentsFragment in the
 * content frame with that summary as its argument. The right-hand title-bar icon toggles the
 * list's sort order by calling into the hosted fragment, so the fragment reference must be set
 * before any click can arrive.
 */
package cn.ralvonex.light.reader.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 书籍目录
 */
public class BookContentsActivity extends AppCompatActivity {
    /**
     * Key for the fragment's argument bundle. It holds the same string as INTENT_BOOK_SUMMARY but
     * is used on a different container, so BookContentsFragment reads its argument with this
     * constant.
     */
    public static final String EXTRA_BOOK_SUMMARY = "book_summary";
    public static final String INTENT_BOOK_SUMMARY = "book_summary";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivRight;
    private FrameLayout contentFrame;

    private BookContentsFragment contentsFragment;
    private BookSummary bookSummary;

    private void assignViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivRight = findViewById(R.id.iv_right);
        // The shared layout's right icon is reused here as the sort toggle, so it gets the sort
        // drawable and is made visible.
        ivRight.setImageResource(R.drawable.icon_contents_sort);
        ivRight.setVisibility(View.VISIBLE);
        contentFrame = findViewById(R.id.content);

        tvTitle.setText(getString(R.string.content));
    }


    private void initFragment() {
        // On recreation the fragment manager has already restored the fragment with its original
        // arguments, so a new fragment and bundle are only built when none is found.
        contentsFragment = (BookContentsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (contentsFragment == null) {
            // Create the fragment
            contentsFragment = new BookContentsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_BOOK_SUMMARY, bookSummary);
            contentsFragment.setArguments(bundle);
        }

        // Put the Fragment into the Activity; a restored fragment is already attached
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add keeps a single contents fragment in the frame.
        transaction.replace(R.id.content, contentsFragment);
        transaction.commit();
    }

    /**
     * bookSummary travels as a Serializable extra and is read back in onCreate with
     * getSerializableExtra.
     */
    public static void startActivity(Context context, BookSummary bookSummary) {
        Intent intent = new Intent(context, BookContentsActivity.class);
        intent.putExtra(INTENT_BOOK_SUMMARY, bookSummary);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before initFragment runs, because initFragment copies it into a newly
        // created fragment's arguments.
        bookSummary = (BookSummary) getIntent().getSerializableExtra(INTENT_BOOK_SUMMARY);
        // The layout must be set before any findViewById call, including the one on R.id.main
        // below.
        setContentView(R.layout.activity_subtype);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
        // Views must be looked up before addListener attaches click handlers to them.
        assignViews();
        addListener();
        initFragment();
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contentsFragment is assigned in initFragment, which onCreate runs before the
                // user can tap this icon.
                contentsFragment.changeOrder();
            }
        });
    }
}
