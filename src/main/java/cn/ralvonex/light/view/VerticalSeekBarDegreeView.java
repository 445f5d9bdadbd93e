/*
 * Draws a vertical scale of hour labels with tick marks, alternating between the left and right
 * edges. init reads the styled attributes by index (0 item count, 1 margin, 2 max, 3 colour, 4
 * text size) and derives the width of the label column. onDraw splits the height between the top
 * and bottom margins into itemNum steps. It then draws itemNum + 1 labels counting down from max.
 */
package cn.ralvonex.light.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;

public class VerticalSeekBarDegreeView extends View{
    int itemNum;
    int max;
    int lineMargin;
    int seekBarDegreeViewTextColor;
    int seekBarDegreeViewTextSize;

    int lineWidth = 50;

    float textLength = 150;
    float textLengthRight = 140;

    public VerticalSeekBarDegreeView(Context context) {
        super(context);
        init(context, null, 0);
    }
    public VerticalSeekBarDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VerticalSeekBarDegreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    private void init(Context context, AttributeSet attrs, int defStyle){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.VerticalSeekBarDegreeView);
        seekBarDegreeViewTextColor = typedArray.getColor(3,
                getResources().getColor(R.color.red));

        seekBarDegreeViewTextSize = typedArray.getDimensionPixelSize(4,30);

        itemNum = typedArray.getInt(0,1);

        max = typedArray.getInt(2,1);
        // The label column is 3.5 times the text size, so a size of 30 px gives 105 px on the left
        // and 95 px for the right-hand labels.
        textLength = 3.5f * seekBarDegreeViewTextSize;
        textLengthRight = textLength -10;
        lineMargin = typedArray.getDimensionPixelSize(1,75);
        Log.i("step","lineMargin:" + lineMargin);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        float viewHeight = this.getHeight();
        float viewWidth = this.getWidth();

        Paint paint = new Paint();
        paint.setColor(seekBarDegreeViewTextColor);
        paint.setTextSize(seekBarDegreeViewTextSize);
        paint.setAntiAlias(true);

        // For example, a height of 875 with a margin of 75 and 5 items gives steps of 145 px.
        float itemStep = (viewHeight-2*lineMargin)/itemNum;

        // Moves the text baseline half a text size below the tick so the label sits roughly level
        // with it.
        float textLineHeight = lineMargin+ seekBarDegreeViewTextSize/2;

        // This is integer division: max 24 with 5 items gives a step of 4, so the last label reads
        // 4 rather than 0.
        int degreeStep = max/itemNum;
        for(int i=0;i<=itemNum;i++){
           // Even rows draw the label at x 0 with the tick to its right. Odd rows draw on the
           // right edge with the tick to the label's left.
           if(i%2==0){
               int data = max-(degreeStep*i);
               // A zero value becomes 1 only on even rows; odd rows print whatever they compute.
               if(data ==0)data =1;
            String text = data + "小时";
            canvas.drawText(text,0,itemStep*i+textLineHeight,paint);
            canvas.drawLine(textLength,itemStep*i+lineMargin,textLength+lineWidth,itemStep*i+lineMargin,paint);
           }else{
               String text = max-(degreeStep*i)+ "小时";
            // This local hides the field, which is why the next lines name
            // VerticalSeekBarDegreeView.this.textLength explicitly.
            float textLength = (viewWidth-textLengthRight);
            canvas.drawText(text,textLength,itemStep*i+textLineHeight,paint);
            float lineStart = viewWidth-VerticalSeekBarDegreeView.this.textLength-lineWidth;
            canvas.drawLine(lineStart,itemStep*i+lineMargin,viewWidth-VerticalSeekBarDegreeView.this.textLength,itemStep*i+lineMargin,paint);
           }
        }
    }
}
