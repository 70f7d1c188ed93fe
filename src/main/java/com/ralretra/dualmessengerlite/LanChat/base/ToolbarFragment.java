package com.ralretra.dualmessengerlite.LanChat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.R;

import java.util.Objects;

public abstract class ToolbarFragment extends BaseFragment {

    private static final String TAG = "ToolbarFragment";

    Toolbar toolbar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // The toolbar is optional; without one the title is skipped.
        toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            TextView titleText = toolbar.findViewById(R.id.title);
            titleText.setText(getTitle());
        }
        // Subclasses returning true from hasMenu or hasBackButton need R.id.toolbar in their
        // layout, since toolbar is used unchecked.
        if (hasMenu()) {
            toolbar.inflateMenu(getMenuId());
        }
        if (hasBackButton()) {
            ImageButton backButton = toolbar.findViewById(R.id.back_button);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requireNonNull throws if the fragment is detached from its activity when
                    // clicked.
                    Objects.requireNonNull(ToolbarFragment.this.getActivity()).onBackPressed();
                }
            });
        }
    }

    /**
     * The content that will be applied as the title
     *
     * @return The title string
     */
    protected String getTitle() {
        return getString(R.string.titletb);
    }

    /**
     * @return The toolbar found in this fragment's layout
     */
    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * @return resId of menu item, return {@code 0} for default
     */
    protected int getMenuId() {
        return 0;
    }

    /**
     * Subclass one should override this method to indicate the fragment really has menu
     *
     * @return {@code false} by default
     */
    protected boolean hasMenu() {
        return false;
    }

    /**
     * Subclass one should override this method to indicate the fragment displays a back button
     * for returning previous fragment, by default, the value is false.
     *
     * @return {@code false} by default
     */
    protected boolean hasBackButton() {
        return false;
    }

}
