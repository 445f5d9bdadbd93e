/*
 * Shows a captured note image with a face picture chosen by the user, then saves a framed copy of
 * the whole screen and returns its path. The face thumbnails come from two groups picked with a
 * radio group. Each group has two pages of five thumbnails, shown in a ViewFlow. ImageAdapter
 * reports each chosen face to the activity through OnViewFlowItemClickListener, which sets the
 * large face image. The path field is shared by three steps: it is read from the intent, replaced
 * by the saved image path when sharing, and its file is deleted when the user backs out.
 */
package cn.ralvonex.light.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralvonex.light.R;
import cn.ralvonex.light.widget.CompoundRadioGroup;
import cn.ralvonex.util.PictureUtils;

import java.util.ArrayList;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ScreenShotActivity extends ActionBarActivityBase {
    private View mRoot;
    /**
     * Starts as the source image path from the intent, and screenshot() replaces it with the saved
     * share image path; onBackPressed deletes the file it names at that moment.
     */
    private String path;
    private String key;
    CompoundRadioGroup mFaceTypeRadioGroup;
    /**
     * The output is wider than top by two picMargin borders and taller by the logo height plus
     * three picTop gaps; for a 1000x1500 top, margin 20, picTop 30 and a 100x100 logo the canvas
     * is 1040x1690, with top at (20,30) and the logo at y=1560.
     */
    private Bitmap createShareImg(Bitmap top) {
        int picTop = getResources().getDimensionPixelOffset(R.dimen.share_screenshot_pic_top);
        int picMargin = getResources().getDimensionPixelOffset(R.dimen.share_screenshot_pic_margin);
        int textSize = getResources().getDimensionPixelOffset(R.dimen.share_screenshot_pic_textsize);
        int textSizeSecondary = getResources().getDimensionPixelOffset(R.dimen.share_screenshot_pic_subtitle_textsize);
        int picLeft = getResources().getDimensionPixelOffset(R.dimen.share_screenshot_pic_left);
        Bitmap logo = BitmapFactory.decodeResource(getResources(),R.drawable.screenshot_logo);
        int width = top.getWidth() + picMargin * 2;
        int higth = top.getHeight() + logo.getHeight() + picTop * 3;
        Bitmap bitmap = Bitmap.createBitmap(width, higth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.application_bg));
        canvas.drawBitmap(top, picMargin, picTop, null);
        canvas.drawBitmap(logo, picLeft, picTop * 2 + top.getHeight(), null);

        Typeface type = Typeface.DEFAULT;
        int color =getResources().getColor(R.color.font_maincolor);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(type);
        paint.setTextSize(textSize);
        // Number of title characters that fit beside the logo
        int textLimit = (width - logo.getWidth()) / textSize - 1;
        // The text sits one picLeft gap to the right of the logo, with its baseline one textSize
        // below the logo's top edge.
        canvas.drawText(getDrawTitleText(title, textLimit), picLeft + logo.getWidth() + picLeft,
                picTop * 2 + top.getHeight() + textSize, paint);
        
        String text= getString(R.string.share_screenshot_subtitle);
        paint.setColor(getResources().getColor(R.color.font_secondarycolor));
        paint.setTextSize(textSizeSecondary);
        // The subtitle baseline is half a logo height lower than the title's, and it is drawn with
        // the smaller secondary size and colour set just above.
        canvas.drawText(text, picLeft + logo.getWidth() + picLeft, picTop * 2 + top.getHeight() + logo.getHeight()/2 + textSize, paint);
        return bitmap;
    }

    /**
     * Cuts the title to textLimit characters and adds an ellipsis, so a 30-character title with
     * limit 22 becomes 25 characters; shorter titles are returned unchanged.
     */
    private String getDrawTitleText(String title, int textLimit) {
        String drawTitleText = title;
        if (drawTitleText.length() > textLimit) {
            drawTitleText = drawTitleText.substring(0, textLimit) + "...";
        }
        return drawTitleText;
    }

    private ImageView mScreenshotNoteImg;
    private ImageView mScreenshotFaceImg;
    private String title;

    private void initViews(Intent intent) {
        mRoot = findViewById(R.id.screenshot_rootlayout);
        mScreenshotNoteImg = (ImageView) findViewById(R.id.screenshot_note_img);
        mScreenshotFaceImg = (ImageView) findViewById(R.id.screenshot_face_img);
        // The same "constant_value" key is used in screenshot() to send the result path back.
        path = intent.getStringExtra("constant_value");
        Bitmap bitmap = PictureUtils.getLoacalBitmap(path);
        mScreenshotNoteImg.setImageBitmap(bitmap);
        title = intent.getStringExtra("constant_title");
        key = intent.getStringExtra("constant_data");

        ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        ImageAdapter imageAdapter = new ImageAdapter(this);
        // The adapter calls this with a large face drawable id, both on a click and when a page is
        // built with the selected thumbnail on it.
        imageAdapter.setOnViewFlowItemClickListener(new OnViewFlowItemClickListener() {
            @Override
            public void onItemClick(int id) {
                mScreenshotFaceImg.setImageResource(id);
            }
        });
        viewFlow.setAdapter(imageAdapter, 0);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        // Stores the page index under whichever face group is active, so each group keeps its own
        // page.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                imageAdapter.setViewFlowPosition(position);
            }
        });
        mFaceTypeRadioGroup = (CompoundRadioGroup) findViewById(R.id.face_type);
        // Switching groups swaps the adapter's page list and resets its default face, then returns
        // the flow to the first page.
        mFaceTypeRadioGroup.setOnCheckedChangeListener(new CompoundRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundRadioGroup group, int checkedId) {
                imageAdapter.changeFaceGroup(checkedId);
                viewFlow.setSelection(0);
            }
        });
        mFaceTypeRadioGroup.check(R.id.radio_1);
    }

    /**
     * Receives the drawable resource id of the large face to display.
     */
    public interface OnViewFlowItemClickListener {
        void onItemClick(int id);
    }

    /**
     * Each page is one five-element thumbnail array, and each group is a list of two such pages.
     * For each group, the matching showFaceIds array holds the ten large faces in the same order
     * across both pages.
     */
    class ImageAdapter extends BaseAdapter {
        private final int[] faceids11 = new int[] { R.drawable.screenshot_face_1_1,
                R.drawable.screenshot_face_1_2, R.drawable.screenshot_face_1_3,
                R.drawable.screenshot_face_1_4, R.drawable.screenshot_face_1_5 };

        private final int[] faceids12 = new int[] { R.drawable.screenshot_face_1_6,
                R.drawable.screenshot_face_1_7, R.drawable.screenshot_face_1_8,
                R.drawable.screenshot_face_1_9, R.drawable.screenshot_face_1_10 };

        private final int[] faceids21 = new int[] { R.drawable.screenshot_face_2_1,
                R.drawable.screenshot_face_2_2, R.drawable.screenshot_face_2_3,
                R.drawable.screenshot_face_2_4, R.drawable.screenshot_face_2_5 };

        private final int[] faceids22 = new int[] { R.drawable.screenshot_face_2_6,
                R.drawable.screenshot_face_2_7, R.drawable.screenshot_face_2_8,
                R.drawable.screenshot_face_2_9, R.drawable.screenshot_face_2_10 };

        /**
         * One view id per thumbnail slot in the page layout; the length of five must match every
         * faceids array, since getView indexes both with the same i.
         */
        private final int[] itemIds = new int[] { R.id.item1, R.id.item2, R.id.item3, R.id.item4,
                R.id.item5 };
        
        private final int[] showFaceIds1 = new int[] { R.drawable.screenshot_face_1_1_show,
                R.drawable.screenshot_face_1_2_show, R.drawable.screenshot_face_1_3_show,
                R.drawable.screenshot_face_1_4_show, R.drawable.screenshot_face_1_5_show,
                R.drawable.screenshot_face_1_6_show, R.drawable.screenshot_face_1_7_show,
                R.drawable.screenshot_face_1_8_show, R.drawable.screenshot_face_1_9_show,
                R.drawable.screenshot_face_1_10_show,                
        };

        private final int[] showFaceIds2 = new int[] { R.drawable.screenshot_face_2_1_show,
                R.drawable.screenshot_face_2_2_show, R.drawable.screenshot_face_2_3_show,
                R.drawable.screenshot_face_2_4_show, R.drawable.screenshot_face_2_5_show,
                R.drawable.screenshot_face_2_6_show, R.drawable.screenshot_face_2_7_show,
                R.drawable.screenshot_face_2_8_show, R.drawable.screenshot_face_2_9_show,
                R.drawable.screenshot_face_2_10_show,                
        };
        

        /**
         * Points at either picArrayList1 or picArrayList2, and the == checks elsewhere tell the
         * active group by this identity.
         */
        private ArrayList<int[]> picArrayList;

        private final ArrayList<int[]> picArrayList1;

        private final ArrayList<int[]> picArrayList2;

        private final LayoutInflater mInflater;

        private OnViewFlowItemClickListener onViewFlowItemClickListener;

        /**
         * Selection markers from every page built so far, so choosing a face can hide the markers
         * on other pages too.
         */
        private final ArrayList<ImageView> faceIcons;

        /**
         * The thumbnail id that getView marks as chosen when it builds a page.
         */
        private int selectedFaceResId;

        private int picArrayList1Position;

        private int picArrayList2Position;

        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            picArrayList = new ArrayList<>();

            picArrayList1 = new ArrayList<>();
            picArrayList2 = new ArrayList<>();
            faceIcons = new ArrayList<>();
            picArrayList1.add(faceids11);
            picArrayList1.add(faceids12);

            picArrayList2.add(faceids21);
            picArrayList2.add(faceids22);

            selectedFaceResId = R.drawable.screenshot_face_1_1;

            picArrayList1Position = 0;
            picArrayList2Position = 0;
        }

        /**
         * Marks the icon, then maps the page and slot to a large face: page 1, slot 2 gives tempId
         * 7, that is screenshot_face_1_8_show, matching thumbnail faceids12[2].
         */
        private void changeItemAndSendFace(int[] faceResIds, ImageView imageView, int i, int j, int position) {
            selectedFaceIcon(imageView, faceResIds[j]);
            // Five faces per page; index into the matching large-face array
            int tempId = position * 5 + j;
            int[] idsArray;
            if(picArrayList == picArrayList1){
                idsArray = this.showFaceIds1;
            } else {
                idsArray = this.showFaceIds2;
            }
            // The listener must be set before any page is built, because getView may reach this
            // call during layout.
            onViewFlowItemClickListener.onItemClick(idsArray[tempId]);
        }

        /**
         * Keeps exactly one marker visible: the given icon is shown and every other collected icon
         * is hidden.
         */
        private void selectedFaceIcon(ImageView imageView, int resId) {
            selectedFaceResId = resId;
            imageView.setVisibility(View.VISIBLE);
            for (ImageView icon : faceIcons) {
                if (icon != imageView) {
                    icon.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Any id other than radio_1 selects the second group, and the default face becomes that
         * group's first thumbnail.
         */
        public void changeFaceGroup(int radioId) {
            this.picArrayList = radioId == R.id.radio_1 ? picArrayList1 : picArrayList2;
            selectedFaceResId = radioId == R.id.radio_1 ? R.drawable.screenshot_face_1_1
                    : R.drawable.screenshot_face_2_1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return picArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return picArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public OnViewFlowItemClickListener getOnViewFlowItemClickListener() {
            return onViewFlowItemClickListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh page is inflated on every call, and each of its five slots gets a thumbnail,
            // a marker and a click handler.
            convertView = mInflater.inflate(R.layout.screenshot_face_viewflow_layout, null);
            final int[] faceResIds = picArrayList.get(position);
            for (int i = 0; i < itemIds.length; i++) {
                final View view = convertView.findViewById(itemIds[i]);
                final ImageView imageView = (ImageView) view.findViewById(R.id.image);
                final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                faceIcons.add(icon);
                imageView.setImageResource(faceResIds[i]);
                final int tempTag = itemIds.length * position + i;
                final int j = i;
                // When a page holding the selected thumbnail is built, that face is pushed to the
                // activity right away, so the default face shows without a click.
                if (selectedFaceResId == faceResIds[i]) {
                    changeItemAndSendFace(faceResIds, icon, tempTag, j, position);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeItemAndSendFace(faceResIds, icon, tempTag, j, position);
                    }
                });
            }
            return convertView;
        }

        /**
         * Returns the page last stored by setViewFlowPosition for the active group.
         */
        public int getViewFlowPosition() {
            return picArrayList == picArrayList1 ? picArrayList1Position : picArrayList2Position;
        }

        public void setOnViewFlowItemClickListener(OnViewFlowItemClickListener onViewFlowItemClickListener) {
            this.onViewFlowItemClickListener = onViewFlowItemClickListener;
        }

        public void setViewFlowPosition(int position) {
            if (picArrayList == picArrayList1) {
                picArrayList1Position = position;
            } else {
                picArrayList2Position = position;
            }
        }
    }

    /**
     * Captures the root layout through its drawing cache and adds the frame, logo and title. It
     * saves the result through PictureUtils with key, then returns the saved path to the caller
     * and closes.
     */
    private void screenshot() {
        mRoot.setDrawingCacheEnabled(true);
        mRoot.buildDrawingCache();
        Bitmap bitmap = mRoot.getDrawingCache();
        // createShareImg draws the cache into a new bitmap, so the cache can be destroyed below
        // without losing the image.
        bitmap = createShareImg(bitmap);
        path = PictureUtils.downLoadImage(this, bitmap, key, 50);
        mRoot.destroyDrawingCache();
        Intent retIntent = new Intent();
        retIntent.putExtra("constant_value", path);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.share_screenshot);
        displayActionBack(bar);
    }

    @Override
    public void onBackPressed() {
        // Before sharing, path still names the image passed in by the caller, so backing out
        // deletes that file.
        PictureUtils.deleteLocalPic(path);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_root);
        initViews(getIntent());
        onNightModeChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_screenshot_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing saves the screen and finishes the activity with RESULT_OK.
        if (item.getItemId() == R.id.note_menu_share) {
            screenshot();
            return true;
        }
        // The action bar's up button goes through onBackPressed, so it also deletes the file at
        // path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
