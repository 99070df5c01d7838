/*
 * Shows one page of emojis. It takes a list of emoji keys through the fragment arguments, shows
 * them in a grid and reports the key of a tapped cell to a listener set by the caller.
 */
package com.netease.iplay.forum.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;

import java.io.Serializable;
import java.util.List;

public class EmojiGridFragment extends BaseRetainFragment {

    /**
     * The argument key under which newInstance stores the list and onInitView reads it back.
     */
    public static String listArgKey = "LIST_KEY";
    private GridView gridView;
    private EmojiAdapter adapter;
    private List<String> items;
    private EmojiClickListener clickListener;
    
    public interface EmojiClickListener
    {
        public void onEmojiSelected(String emoji);
    }
    
    public void setOnEmojiClickListener(EmojiClickListener listener)
    {
        clickListener = listener;
    }

    public static EmojiGridFragment newInstance(List<String> items)
    {
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so the caller must pass a List implementation that
        // is Serializable or this cast fails.
        args.putSerializable(listArgKey, (Serializable) items);
        EmojiGridFragment frag = new EmojiGridFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.emoji_grid_view, container, false);
        gridView = (GridView) convertView.findViewById(R.id.emojiGridView);
        adapter = new EmojiAdapter(this.getActivity());
        if (getArguments() != null)
        {
            // Without arguments, items keeps its current value (null on a fresh instance) and goes
            // to the adapter as is.
            items =  (List<String>) getArguments().getSerializable(listArgKey);
        }
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
               // Taps are ignored until a listener is set. The listener is a plain field and is
               // not kept in the arguments.
               if (clickListener != null)
               {
                   clickListener.onEmojiSelected(adapter.getItem(position));
               }
            }
        });
        return convertView;
    }

}
