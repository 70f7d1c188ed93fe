/*
 * Shows one image file full screen, loaded by Glide from the path given to newInstance, with a
 * sliding panel that lists the file's name, formatted size and path. newInstance stores the path
 * in the arguments, onCreate reads it back, and onViewCreated binds the views, starts the image
 * load, fills the panel and builds the two panel animators. Tapping the image sends a back press
 * to the host activity. The info button toggles the panel by starting one animator or the other,
 * so showInfo needs onViewCreated to have run first.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretra.dualmessengerlite.LanChat.base.BaseFragment;
import com.ralretra.dualmessengerlite.LanChat.utils.FileUtils;
import com.ralretra.dualmessengerlite.R;

import java.io.File;
import java.util.Objects;

public class ImageFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate; if the two used different strings, path would
     * stay null.
     */
    private static final String ARG_PATH = "path";

    private String path;
    /**
     * Flips on every showInfo call and starts false, so the first toggle runs the slide-in.
     */
    private boolean showInfo;
    /**
     * Both animators are built in onViewCreated and stay null until then.
     */
    private Animator slideInAnimator, slideOutAnimator;

    ImageView imageView;
    ImageButton infoButton;
    View infoView;

    public ImageFragment() {
    }


    /**
     * The path goes into the arguments bundle rather than a field, so the system can restore it
     * when it recreates the fragment.
     */
    public static ImageFragment newInstance(String path) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * requireNonNull throws if the fragment is no longer attached to an activity.
     */
    public void exit() {
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    /**
     * The flag flips before it is tested, so true means this call opens the panel.
     */
    public void showInfo() {
        showInfo = !showInfo;
        if (showInfo){
            // A slide-out still running would hide the panel when it ends.
            slideOutAnimator.cancel();
            slideInAnimator.start();
        } else {
            // The panel becomes GONE only when this animation ends, through the end listener added
            // in onViewCreated.
            slideOutAnimator.start();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The choice depends only on enter; transit and nextAnim are ignored.
        return enter ? AnimationUtils.loadAnimation(getContext(),R.anim.anim_in) : AnimationUtils.loadAnimation(getContext(),R.anim.anim_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, path stays null.
            path = getArguments().getString(ARG_PATH);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.image);
        infoButton = view.findViewById(R.id.info_button);
        infoView = view.findViewById(R.id.part_info);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

        // Glide loads the file asynchronously and ties the request to this fragment's lifecycle.
        Glide.with(this)
                .load(path)
                .into(imageView);

        TextView nameText = infoView.findViewById(R.id.file_name);
        TextView sizeText = infoView.findViewById(R.id.file_size);
        TextView pathText = infoView.findViewById(R.id.file_path);

        // The panel text comes from the same path: the name and full path directly, and the size
        // formatted by FileUtils.getPrettyLength.
        File file = new File(path);
        nameText.setText(file.getName());
        sizeText.setText(FileUtils.getPrettyLength(file));
        pathText.setText(path);

        slideInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.slide_fade_in);
        // The panel is set VISIBLE when the slide-in starts, so the animation can be seen. The
        // slide-out's end listener sets it back to GONE so that it takes no layout space.
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                infoView.setVisibility(View.VISIBLE);
            }
        });
        // Both animators target infoView, the panel found in onViewCreated.
        slideInAnimator.setTarget(infoView);

        slideOutAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.slide_fade_out);
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                infoView.setVisibility(View.GONE);
            }
        });
        slideOutAnimator.setTarget(infoView);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }
}
