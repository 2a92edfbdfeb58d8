/*
 * Binds each high score entry to a row view inflated from high_score_item, filling its rank, name
 * and score fields, and reuses a row the list hands back instead of inflating a new one.
 */
package com.pelredex.numberspuzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one high score row a line: its rank, the name and the score text.
 */
public class HighScoreListAdapter extends ArrayAdapter<HighScoreObject> {

    public HighScoreListAdapter(Context context, ArrayList<HighScoreObject> highScoreObjects) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default single-TextView row.
        super(context, 0, highScoreObjects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.high_score_item, parent, false);
        }
        // The rank comes from the entry's id and is joined to an empty string, because setText
        // given a bare int would look it up as a string resource.
        HighScoreObject highScoreObject = getItem(position);
        ((TextView) convertView.findViewById(R.id.rank)).setText("" + highScoreObject.id);
        ((TextView) convertView.findViewById(R.id.name)).setText(highScoreObject.name);
        ((TextView) convertView.findViewById(R.id.score)).setText(highScoreObject.highScore);
        return convertView;
    }
}
