/*
 * Supplies ViewPager pages, one zoomable image per URI. instantiateItem inflates a page, starts a
 * Fresco load into its ZoomableDraweeView and adds the page to the container; destroyItem removes
 * it again, and the page view itself is the key object that isViewFromObject compares. When an
 * image arrives, adjustViewSize sizes the view from the image's pixels and the screen width
 * measured in the constructor, using the same rule as the list adapter but without recording
 * heights or showing a long-page dialog.
 */
package com.privafen.readerfree.C_content_comic_image.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.privafen.readerfree.R;
import com.privafen.readerfree.common.zoom_able.zoomable.ZoomableDraweeView;

import java.util.List;

public class ComicImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Read directly by getCount and instantiateItem; positions index straight into this list.
     */
    public List<String> imageUrls;
    /**
     * Measured once in the constructor and not refreshed afterwards.
     */
    private int screenWidth;

    public ComicImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageUrls = urls;
        screenWidth = getScreenWidth(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to RelativeLayout, so the item layout's root must be a RelativeLayout or this cast
        // fails.
        container.removeView((RelativeLayout) object);

    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container supplies layout params only; the page is attached by the addView call
        // below.
        View itemView = inflater.inflate(R.layout.content_comic_img_item, container,
                false);
        ZoomableDraweeView mimageView = itemView.findViewById(R.id.photo_drawee_view);
        loadImage(Uri.parse(imageUrls.get(position)), mimageView);

        container.addView(itemView);
        // The returned view is the key object handed back to destroyItem and isViewFromObject.
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only when both are the same view instance.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a changed
        // imageUrls list is reloaded in full.
        return POSITION_NONE;
    }

    /**
     * Gives the page view a new hierarchy with placeholder, progress and retry images, plus a
     * controller for the URI; sizing follows asynchronously in onFinalImageSet.
     */
    private void loadImage (Uri uri, final ZoomableDraweeView photoView){
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.ic_placeholder)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setProgressBarImage(new ProgressBarDrawable())
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRetryImage(R.drawable.ic_retry)
                .setRetryImageScaleType(ScalingUtils.ScaleType.CENTER)
                .build();

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable final ImageInfo imageInfo,
                    @Nullable Animatable animatable) {
                // Without image info there is no size to apply, so the page keeps its current
                // layout.
                if (imageInfo == null) {
                    return;
                }

                // Adjust view to image size
                adjustViewSize(photoView, imageInfo);
            }
        };

        PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener);
        AbstractDraweeController controller = controllerBuilder
                .setImageRequest(imageRequest)
                .build();

        photoView.setHierarchy(hierarchy);
        photoView.setController(controller);
    }

    /**
     * Worked example with a 720-pixel screen: a 720×1000 image gives scale 1.0, so the view is
     * 720×1000. A 300×450 image gives scale 2.4, so the width is held to 504 (70%) and the height
     * is 504/300·450 = 756, keeping the aspect ratio.
     */
    private void adjustViewSize(ZoomableDraweeView zoomableDraweeView, ImageInfo imageInfo) {
        Log.e("width ", imageInfo.getWidth() + "--Height=" + imageInfo.getHeight() + "-Screen=" + screenWidth);
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        // Going through floats keeps the fraction of the ratio, which int division would drop.
        float scale = Float.parseFloat("" + screenWidth) / Float.parseFloat("" + width);
        if(scale < 2) {
            zoomableDraweeView.getLayoutParams().width = screenWidth;
            zoomableDraweeView.getLayoutParams().height = (int) (scale * height);
        } else {
            int top = screenWidth * 7 / 10;
            int newHeight = (int) ((Float.parseFloat("" + top) / Float.parseFloat(""+width)) * height);
            zoomableDraweeView.getLayoutParams().width = screenWidth * 7 / 10;
            zoomableDraweeView.getLayoutParams().height = newHeight;
        }
        // The layout params were changed in place, so a new layout pass is needed for the size to
        // take effect.
        zoomableDraweeView.requestLayout();
    }

    /**
     * Returns the default display's width in pixels as reported by Display.getSize.
     */
    public int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        return width;
    }
}
