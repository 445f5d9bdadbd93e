/*
 * Binds a tagged forum note into a reusable list row: title, author, shortened read and reply
 * counts, a thumbnail and theme colours. initView inflates the row layout and caches its child
 * views, and bindView then fills them. bindView acts only on ForumNoteWithTag entities and leaves
 * the row untouched for any other Entity. onNoteReaded recolours the title of a given row once its
 * note has been read, so the row need not be rebound.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.config.RalvonexUserConfiguration;
import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.R;
import cn.ralvonex.light.adapter.HistoryNoteRecordable;
import cn.ralvonex.light.bo.ForumNoteWithTag;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.option.ViewPictureModeEnum;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DailyItemView extends BaseConverView implements HistoryNoteRecordable {

    private TextView title;
    private TextView author;
    private TextView tx_read;
    private TextView tx_comment;
    private TextView tv_special;
    private ImageView image;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View divider;

    public DailyItemView(Context context) {
        super(context);
    }

    /**
     * This constructor supplies the context, image loader and display options that bindView and
     * onNoteReaded dereference.
     */
    public DailyItemView(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        super(context);
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public void bindView(Entity entity, int style) {
        if (entity instanceof ForumNoteWithTag) {
            ForumNoteWithTag note = (ForumNoteWithTag) entity;
            title.getPaint().setTextSize(title.getTextSize());
            title.setText(note.getTitle());
            author.setText(note.getAuthor());
            String readCount = "";
            // The check is strictly greater than, so 10000 itself stays "10000". Above it, integer
            // division truncates to whole ten-thousands: 25300 gives 2 plus the 万 suffix.
            if (note.getClickCount() > 10000) {
                readCount = note.getClickCount() / 10000 + "万";
            } else {
                readCount = String.valueOf(note.getClickCount());
            }
            tx_read.setText(readCount);
            String commentCount = "";
            if (note.getReplyCount() > 10000) {
                commentCount = note.getReplyCount() / 10000 + "万";
            } else {
                commentCount = String.valueOf(note.getReplyCount());
            }
            tx_comment.setText(commentCount);

            // Cancelling first keeps an earlier load for this recycled ImageView from finishing
            // later and overwriting this note's picture. The placeholder then covers the gap until
            // the new load completes.
            imageLoader.cancelDisplayTask(image);
            image.setImageResource(StyleUtils.getDefaultFocusImage(context));

            RalvonexUserConfiguration config = (RalvonexUserConfiguration) UserConfigurationUtils.getConfig(context);
            ViewPictureModeEnum mode = config.getViewPicMode();

            // The placeholder stays when the note has no picture URL or the user's picture mode is
            // NONE. Every other mode starts a load using the shared options.
            if (TextUtils.isEmpty(note.getPictureUrl())) {
                image.setImageResource(StyleUtils.getDefaultFocusImage(context));
            } else if (mode.equals(ViewPictureModeEnum.NONE)) {
                image.setImageResource(StyleUtils.getDefaultFocusImage(context));
            } else {
                imageLoader.displayImage(note.getPictureUrl(), image, options);
            }

            // Both branches set a colour, so a reused row never keeps the read or unread colour of
            // its previous note.
            if (note.isReaded()) {
                title.setTextColor(context.getResources().getColor(StyleUtils.getIsReadedColorRes(context)));
            } else {
                title.setTextColor(context.getResources().getColor(StyleUtils.getMainColorRes(context)));
            }
            author.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            tx_read.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            tx_comment.setTextColor(context.getResources().getColor(StyleUtils.getSecondaryColorRes(context)));
            divider.setBackgroundDrawable(context.getResources().getDrawable(StyleUtils.getListDivRes(context)));
        }
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.daily_item, this);
        title = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        author = (TextView) findViewById(R.id.author);
        tx_read = (TextView) findViewById(R.id.tx_read);
        tx_comment = (TextView) findViewById(R.id.tx_comment);
        tv_special = (TextView) findViewById(R.id.tv_special);
        divider = findViewById(R.id.divider);
    }

    @Override
    public void onNoteReaded(View parent, ForumNote note) {
        // The title is looked up under the given parent rather than through this.title, so any row
        // view that holds R.id.title can be recoloured.
        TextView tvTitle = (TextView) parent.findViewById(R.id.title);
        tvTitle.setTextColor(context.getResources().getColor(StyleUtils.getIsReadedColorRes(context)));
    }
}
