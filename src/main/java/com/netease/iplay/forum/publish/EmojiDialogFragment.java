/*
 * Shows two emoji groups as one paged strip of 12-emoji grids, with two radio buttons to jump
 * between groups and a row of page dots. The first getRowCount(0) pages show group 0 and the
 * remaining pages show group 2. Selecting a page checks the matching radio button and refreshes
 * the dots. The pager adapter slices keys from the shared EmojiManager, which onCreateView loads
 * for both groups, and gives the host activity's click listener to each grid.
 */
package com.netease.iplay.forum.publish;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.netease.iplay.R;

public class EmojiDialogFragment extends Fragment
{
    private final static int FIRST_GROUP_PAGES = EmojiLoader.getRowCount(0);
    private final static int MIDDLE_GROUP_PAGES = EmojiLoader.getRowCount(1);
    private final static int SECOND_GROUP_PAGES = EmojiLoader.getRowCount(2);
    /**
     * Pages are counted from groups 0 and 2 only. Both the dots array and the adapter are sized by
     * this total.
     */
    private final static int PAGE_COUNT = FIRST_GROUP_PAGES + SECOND_GROUP_PAGES;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private RadioButton anheiRadio;
    private RadioButton tuanziRadio;
    private ImageView[] dots;
    private EmojiManager emojiManager;
    private EmojiGridFragment.EmojiClickListener emojiListener;
    public EmojiDialogFragment()
    {
    }

    public static EmojiDialogFragment newInstance()
    {
        EmojiDialogFragment frag = new EmojiDialogFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Emoji taps reach the host only if it implements the click interface; otherwise the grids
        // are built without a listener.
        if (activity instanceof EmojiGridFragment.EmojiClickListener)
        {
            emojiListener = (EmojiGridFragment.EmojiClickListener)activity;
        }
        super.onAttach(activity);
    }

    public void reloadEmoji()
    {
        if (emojiManager != null)
        {
            emojiManager.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View convertView = inflater.inflate(R.layout.emoji_list_layout, container, false);
        viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new EmojiPagerAdapter(getChildFragmentManager()));
        anheiRadio = (RadioButton) convertView.findViewById(R.id.anheiBtn);
        tuanziRadio = (RadioButton) convertView.findViewById(R.id.tuanziBtn);
        dotsContainer = (LinearLayout) convertView.findViewById(R.id.page_dots);
        createDots();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages below group 0's page count belong to the first group, and the rest belong
                // to the second.
                if (position < EmojiLoader.getRowCount(0))
                {
                    anheiRadio.setChecked(true);
                }
                else
                {
                    tuanziRadio.setChecked(true);
                }
                updateDots(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
               
            }

            @Override
            public void onPageScrollStateChanged(int state) {
               
            }
        });
        anheiRadio.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               viewPager.setCurrentItem(0, false);
            }
        });
        tuanziRadio.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The first page of the second group comes right after all of group 0's pages.
                viewPager.setCurrentItem(EmojiLoader.getRowCount(0), false);
            }
        });

        // Both groups are loaded before the view is returned, so the adapter's getItem can slice
        // keys from them.
        emojiManager = EmojiManager.getInstance(getActivity());
        emojiManager.loadEmojis(0);
        emojiManager.loadEmojis(2);
        updateDots(0);
        return convertView;
    }
    
    @Override
    public void onDestroyView() {
        // The view references are dropped so the fragment holds nothing from a destroyed view
        // hierarchy; the next onCreateView rebuilds them.
        viewPager = null;
        dotsContainer = null;
        anheiRadio = null;
        tuanziRadio = null;
        dots = null;
        super.onDestroyView();
    }
    
    private void updateDots(int position)
    {
        // Only the current group's dots are visible. Example: with 3 pages in group 0 and 2 in
        // group 2, page 4 hides dots 0..2 and shows dots 3 and 4.
        if (position < FIRST_GROUP_PAGES)
        {
            for (int i = 0; i < PAGE_COUNT; i++)
            {
                if (i < FIRST_GROUP_PAGES)
                {
                    dots[i].setVisibility(View.VISIBLE);
                }
                else
                {
                    dots[i].setVisibility(View.GONE);
                }
            }
        }
        else
        {
            for (int i = 0; i < PAGE_COUNT; i++)
            {
                if (i < FIRST_GROUP_PAGES)
                {
                    dots[i].setVisibility(View.GONE);
                }
                else
                {
                    dots[i].setVisibility(View.VISIBLE);
                }
            }
        }
        for (int i = 0; i < dots.length; i++)
        {
            // Dots are indexed across both groups, so the highlighted dot is the one whose index
            // equals the absolute page position.
            dots[i].setImageResource(position == i ? R.drawable.slidedrop1_pgbbs : R.drawable.slidedrop2_pgbbs);
        }
    }

    private void createDots()
    {
        int defaultWidth = EmojiLoader.dpToPx(getActivity(), 10.0F);
        int padding = EmojiLoader.dpToPx(getActivity(), 5.0F);

        dots = new ImageView[PAGE_COUNT];
        for (int i = 0; i < PAGE_COUNT; i++)
        {
            dots[i] = new ImageView(getActivity());
            dots[i].setPadding(padding, padding, padding, padding);
            dots[i].setImageResource(i == 0 ? R.drawable.slidedrop1_pgbbs : R.drawable.slidedrop2_pgbbs);
        }

        for (int i = 0; i < dots.length; i++)
        {
            // Each dot is laid out square at 10dp plus one 5dp padding, which gives 15dp on a
            // side.
            dotsContainer.addView(dots[i], defaultWidth + dots[i].getPaddingLeft(), defaultWidth + dots[i].getPaddingLeft());
        }
    }

    class EmojiPagerAdapter extends FragmentPagerAdapter
    {
        public EmojiPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position is turned into a group and a page within that group. Example: with 3
            // group 0 pages, position 4 becomes type 2, page 1, so the offset is 12 and the end is
            // at most 24.
            int type = 0;
            if (position >= EmojiLoader.getRowCount(0))
            {
                position = position - EmojiLoader.getRowCount(0);
                type = 2;
            }
            // 12 emojis per page
            int offset = 12 * position;
            int endIndex = offset + 12;
            // The end is capped at the group's emoji count. Example: with 20 emojis in group 2,
            // that page gets keys 12..19, which is 8 keys.
            if (endIndex > emojiManager.getEmojiCount(type))
            {
                endIndex = emojiManager.getEmojiCount(type);
            }

            // A page past the last emoji gets an empty key list, not a negative length.
            if (endIndex - offset <= 0)
            {
                endIndex = offset;
            }
            EmojiGridFragment grid = EmojiGridFragment.newInstance(emojiManager.getEmojiKeys(type, offset, endIndex - offset));
            if (emojiListener != null)
            {
                grid.setOnEmojiClickListener(emojiListener);
            }
            return grid;
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }
    }
}
