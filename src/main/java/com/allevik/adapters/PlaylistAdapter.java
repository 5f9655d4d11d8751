package com.allevik.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<String> {
    public PlaylistAdapter(Context context, List<String> names) {
        super(context, R.layout.layout_list_item_playlist, names);
    }
}
