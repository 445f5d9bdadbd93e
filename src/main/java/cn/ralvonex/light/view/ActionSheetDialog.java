/*
 * Builds a bottom-anchored choice dialog in code: builder() creates the layout and the Dialog, the
 * fluent setters adjust them, addSheetItem queues items, and show() turns the queued items into
 * rows just before displaying. builder() must run before setTitle, setCancelable,
 * setCanceledOnTouchOutside or show, because those use the views and dialog it creates. Item rows
 * are rebuilt from the list on every show(), so items added later appear on the next show. Tapping
 * any row or the cancel row dismisses the dialog.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of choices that slides up from the bottom of the screen, with a cancel row at the end. Item
 * listeners get the item's position counted from 1.
 */
public class ActionSheetDialog {

    /**
     * Item text colours; each constant holds a colour string that setSheetItems passes to
     * Color.parseColor, and an item added with a null colour is drawn as Blue.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * which is the item's position counted from 1 in the order addSheetItem was called, so the
     * first added item reports 1.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener itemClickListener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Items in insertion order; nothing clears this list, so every show() renders all items added
     * so far.
     */
    private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates a vertical root with a hidden title, an empty item container and a cancel row, then
     * wraps it in a title-less Dialog. Paddings are scaled by screen density, e.g. dp(12) at
     * density 2.0 gives 24 px.
     */
    public ActionSheetDialog builder() {
        int pad = dp(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));
        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setPadding(pad, pad, pad, pad);
        txt_title.setTextColor(Color.GRAY);
        txt_title.setVisibility(View.GONE);
        root.addView(txt_title);
        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        root.addView(lLayout_content);
        TextView txt_cancel = new TextView(context);
        txt_cancel.setText(android.R.string.cancel);
        txt_cancel.setGravity(Gravity.CENTER);
        txt_cancel.setTextSize(18);
        txt_cancel.setPadding(pad, pad, pad, pad);
        txt_cancel.setBackgroundColor(Color.WHITE);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only dismisses; it notifies no item listener.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp top margin shows the root background as a gap between the items and the cancel
        // row.
        cancelParams.topMargin = dp(8);
        root.addView(txt_cancel, cancelParams);
        // A minimum width equal to the screen width makes the sheet span the full width.
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Bottom-left gravity with x and y set to 0 pins the window to the bottom edge,
            // starting at the left.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
        }
        return this;
    }

    /**
     * Shows the title row, which builder() creates hidden, so sheets without a title show no empty
     * header.
     */
    public ActionSheetDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Clears the container first, so repeated show() calls do not add duplicate rows. The loop
     * runs i from 1 and reads item i - 1, so index is already the 1-based value handed to the
     * listener.
     */
    private void setSheetItems() {
        lLayout_content.removeAllViews();
        for (int i = 1; i <= sheetItemList.size(); i++) {
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.parseColor((sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color).getName()));
            textView.setPadding(dp(12), dp(12), dp(12), dp(12));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the row dismisses the dialog either way, after the
                    // listener has run.
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row except the first gets a 1 px top margin, letting the root background show
            // through as a thin divider.
            params.topMargin = i == 1 ? 0 : 1;
            lLayout_content.addView(textView, params);
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    private int dp(int value) {
        // Converts dp to pixels by multiplying by density and truncating, e.g. 8 at density 1.5
        // gives 12.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
