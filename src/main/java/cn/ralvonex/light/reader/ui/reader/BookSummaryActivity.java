/*
 * Shows a book's details for a book id. The static launcher puts the id in the intent, and
 * onCreate reads it, sets up the shared title bar with a back button and hosts a
 * BookSummaryFragment that receives the id as its argument.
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
import cn.ralvonex.util.SystemBarCompatUtils;

/**
 * 书籍信息
 */
public class BookSummaryActivity extends AppCompatActivity {
    /**
     * Used both as the intent extra key and the fragment argument key; BookSummaryFragment reads
     * its argument with this constant.
     */
    public static final String EXTRA_BOOK_ID = "book_id";
    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout contentFrame;

    private BookSummaryFragment bookSummaryFragment;
    private String bookId;

    private void assignViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        contentFrame = findViewById(R.id.content);
    }


    private void initFragment() {
        bookSummaryFragment = (BookSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // A fragment restored by the fragment manager keeps its original arguments, so the id is
        // only bundled for a newly created one.
        if (bookSummaryFragment == null) {
            // Create the fragment
            bookSummaryFragment = new BookSummaryFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_BOOK_ID, bookId);
            bookSummaryFragment.setArguments(bundle);
        }

        // Add Fragment to the Activity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, bookSummaryFragment);
        // Unlike commit, this does not throw if the activity state has already been saved, though
        // the transaction can then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void startActivity(Context context, String tAyBookId) {
        Intent intent = new Intent(context, BookSummaryActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, tAyBookId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before initFragment, which puts it into a new fragment's arguments.
        bookId = (String) getIntent().getSerializableExtra(EXTRA_BOOK_ID);
        // The layout must be set before R.id.main and the title-bar views can be found.
        setContentView(R.layout.activity_subtype);
        SystemBarCompatUtils.setScreenImmerseStatusBarPadding(this, findViewById(R.id.main));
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
    }
}
