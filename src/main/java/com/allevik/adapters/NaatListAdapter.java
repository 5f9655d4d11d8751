package com.allevik.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.naat.sharif.rasool.audio.top50naats.Naat.collection.R;

import java.util.ArrayList;

public class NaatListAdapter extends ArrayAdapter<String> {
    public NaatListAdapter(Context context, ArrayList<String> titles, String[] menuItems) {
        super(context, R.layout.layout_list_item_playlist, titles);
    }
}
