package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBinding;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.util.IRunnableWith;

import okhttp3.Response;

public class GalleryImageFragment extends Fragment {

    public static final String URL          = "URL";
    public static final String CAPTION      = "CAPTION";
    public static final String COPYRIGHTMESSAGE = "COPYRIGHTMESSAGE";

    private FragmentGalleryImageBinding binding = null;

    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gallery_image, container, false);
        binding.setTheme(App.getTheme());

        Bundle  args = getArguments();
        // Kept in a field for startFetchImage.
        url = (args != null) ? args.getString(URL) : null;
        String  caption = (args != null) ? args.getString(CAPTION) : "";
        String  copyrigtMessage = (args != null) ? args.getString(COPYRIGHTMESSAGE) : "";

        binding.galleryCaption.setText(caption);
        binding.galleryCopyright.setText(copyrigtMessage);

        startFetchImage();

        return binding.getRoot();
    }

    void startFetchImage() {
        // With a null or empty URL nothing is fetched and the progress view stays visible.
        if (!TextUtils.isEmpty(url)) {
            App.getDownloader().asyncResponse(url, new IRunnableWith<Response>() {
                @Override
                public void run(final Response response) {
                    if (response != null) {
                        // Unsuccessful responses, empty bodies and data that does not decode leave
                        // the progress view showing.
                        if (response.isSuccessful() && (response.body() != null)) {
                            final Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                            if (bmp != null) {
                                final FragmentActivity activity = GalleryImageFragment.this.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showImage(bmp);
                                        }
                                    });
                                }
                            }
                        }
                        // Every non-null response is closed here, after decoding has read its
                        // body.
                        response.close();
                    }
                }
            });
        }
    }

    void showImage(final Bitmap bitmap) {
        binding.galleryProgress.setVisibility(View.GONE);
        ((ViewGroup) binding.galleryProgress.getParent()).removeView(binding.galleryProgress);
        binding.galleryCaption.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setPivotX(binding.galleryCopyright.getWidth());
        binding.galleryCopyright.setPivotY(binding.galleryCopyright.getHeight());
        binding.galleryImage.setVisibility(View.VISIBLE);

        binding.galleryImage.setImageBitmap(bitmap);
        // While the image is zoomed, a host implementing ImageGalleryActions has scrolling
        // disabled, so panning does not swipe to another image.
        binding.galleryImage.setOnZoomChanged(new IRunnableWith<Boolean>() {
            @Override
            public void run(Boolean isZoomed) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ImageGalleryActions) {
                    ((ImageGalleryActions) activity).setScrollingEnabled(!isZoomed);
                }
            }
        });
        // Dismissing the image finishes the host activity, if one is still attached.
        binding.galleryImage.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
