package com.netease.iplay.widget.loadingview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.netease.iplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void showsLoadingErrorWithRetryNoContentAndHidesForContent() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        final int[] retries = {0};
        view.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        View progress = view.findViewById(R.id.loading_view_progress);
        View error = view.findViewById(R.id.loading_view_error);
        TextView noContent = (TextView) view.findViewById(R.id.loading_view_no_content);
        assertEquals(View.VISIBLE, progress.getVisibility());

        view.showError();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        error.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        view.setNoContentTxt("nothing");
        view.showNoContent();
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals("nothing", noContent.getText().toString());

        view.showContent();
        assertEquals(View.GONE, view.getVisibility());
        view.showLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
