/*
 * Shows a plain screen with two fixed lines, the player and renderer names taken from
 * IjkVideoView, with 16 dp padding. launch only starts the screen; nothing on it can be changed.
 */
package cn.ralvonex.light.live.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.TextView;

import cn.ralvonex.light.live.player.widget.media.IjkVideoView;

/**
 * 播放器设置：显示播放所用的播放器与渲染方式。这里只有 ijkplayer 和 SurfaceView 一种，
 * 所以只列出，不可更换。
 */
public class PlayerSettingsActivity extends AppCompatActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PlayerSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView settingsView = new TextView(this);
        // 16 dp converted to pixels for the current display, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        settingsView.setPadding(padding, padding, padding, padding);
        // Index 1 is passed but both methods ignore it and always return the same names.
        settingsView.setText(IjkVideoView.getPlayerText(this, 1) + "\n" + IjkVideoView.getRenderText(this, 1));
        setContentView(settingsView);
    }
}
