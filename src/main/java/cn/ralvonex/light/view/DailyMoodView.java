/*
 * Shows one daily mood entry as a list header: the day, the year and month, the entry title and
 * the author. bindView clears the text for a null entity. For a NewDailyMoodBo it splits the
 * creation time at its last hyphen to fill the date fields.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.NewDailyMoodBo;
import cn.ralvonex.light.util.StyleUtils;

public class DailyMoodView extends BaseConverView {

    private TextView day;
    private TextView yearAndMonth;
    private TextView content;
    private TextView author;

    private String currentKey;
    private Context context;
    private View divider;

    public DailyMoodView(Context context) {
        super(context);
        this.context = context;
    }

    public DailyMoodView(Context context, String currentKey) {
        super(context);
        this.context = context;
        this.currentKey = currentKey;
    }

    @Override
    public void bindView(Entity entity, int style) {
        // A null entity blanks only the title and author, and leaves the date fields as they were.
        if (entity == null) {
            content.setText("");
            author.setText("");
            return;
        }
        if (entity instanceof NewDailyMoodBo) {
            NewDailyMoodBo moidBo = (NewDailyMoodBo) entity;
            // bindView overwrites any key passed to the constructor. For a value shaped
            // YYYY-MM-DD, the day shows "DD" and the year field shows "YYYY.MM". The string must
            // contain a hyphen for this split to work.
            currentKey = moidBo.getCreateTime();
            int index = currentKey.lastIndexOf("-");
            day.setText(currentKey.substring(index + 1));
            yearAndMonth.setText(currentKey.subSequence(0, index).toString().replaceAll("-", "."));
            // The divider is reapplied on each bind so it follows the current theme.
            divider.setBackgroundDrawable(context.getResources().getDrawable(StyleUtils.getListDivRes(context)));
            if (moidBo != null) {
                content.setText(moidBo.getDailyTitle());
                author.setText("@" + moidBo.getAuthor());
            }
        }
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.daily_list_header, this);
        day = (TextView) findViewById(R.id.day);
        yearAndMonth = (TextView) findViewById(R.id.year_and_month);
        content = (TextView) findViewById(R.id.content);
        author = (TextView) findViewById(R.id.author);
        divider = findViewById(R.id.divider);
    }
}
