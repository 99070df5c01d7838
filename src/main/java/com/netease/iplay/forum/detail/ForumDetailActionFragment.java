/*
 * Shows a bar with an edit area and a more button, and forwards each tap to the host activity
 * through ActionListener. The listener is captured in onAttach only when the activity implements
 * the interface, so both click handlers check it for null and otherwise do nothing.
 */
package com.netease.iplay.forum.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;

public class ForumDetailActionFragment extends BaseRetainFragment {

    /**
     * Implemented by the host activity: onEditClick is bound to the edit area and onMoreClick
     * to the more button.
     */
    public interface ActionListener {
        void onEditClick();
        void onMoreClick();
    }

    private View editArea;
    private View moreButton;

    /**
     * Host activity, set in onAttach; stays null when the activity does not implement
     * ActionListener.
     */
    private ActionListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActionListener) {
            listener = (ActionListener) activity;
        }
    }

    public static ForumDetailActionFragment newInstance() {
        return new ForumDetailActionFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the bar and binds both clicks; each handler reads listener at click time, so taps
     * before attach or with a non-implementing host are ignored.
     */
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_detail_action, container, false);
        moreButton = view.findViewById(R.id.moreBtn);
        editArea = view.findViewById(R.id.editArea);
        editArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditClick();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onMoreClick();
                }
            }
        });
        return view;
    }

}
