/*
 * Fragment that inflates the player's track list layout and keeps its ListView in a field. The
 * shown code gives the list no adapter or data.
 */
package cn.ralvonex.light.live.player.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvonex.light.R;

/*
 * 播放器的音轨列表fragment
 */
public class TracksFragment extends Fragment {

    private ListView mTrackListView;

    public TracksFragment() {
    }

    /**
     * Takes no arguments, so no Bundle is set on the new fragment.
     */
    public static TracksFragment newInstance() {
        return new TracksFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view to the container
        // itself.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.live_player_fragment_track_list, container, false);
        mTrackListView = (ListView) contentView.findViewById(R.id.track_list_view);
        return contentView;
    }

}
