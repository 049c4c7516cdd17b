/*
 * Feeds a ListView with one zoomable page view per image URI. getView inflates or reuses a row,
 * and loadImage gives its ZoomableDraweeView a new hierarchy and a Fresco controller for that URI.
 * When the final image arrives, the controller listener calls adjustViewSize, which resizes the
 * view from the image's pixel size and the screen width measured once in the constructor. Each
 * resulting height is appended to itemHeights, and a page at least eight times taller than wide
 * triggers longImageDialog when one is set.
 */
package com.privafen.readerfree.C_content_comic_image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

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
import com.privafen.readerfree.C_content_comic_image.presenter.Showable;
import com.privafen.readerfree.R;
import com.privafen.readerfree.common.zoom_able.zoomable.ZoomableDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ComicImageListAdapter extends BaseAdapter {
    /**
     * Optional and null unless a caller assigns it; adjustViewSize checks for null before calling
     * show.
     */
    public Showable longImageDialog;
    /**
     * Backs getCount and getItem; positions index straight into this list.
     */
    public List<String> imageUrls;
    /**
     * Grows by one entry each time an image finishes loading, in completion order rather than by
     * position; a row that is reloaded after recycling adds another entry.
     */
    public List<String> itemHeights;

    private Context context;
    /**
     * Measured once in the constructor and not refreshed afterwards.
     */
    private int screenWidth;



    /**
     * Replaces the view's hierarchy and controller on every call, so a recycled row drops its
     * previous request and loads the new URI. Resizing happens later and asynchronously, in
     * onFinalImageSet.
     */
    private Bitmap loadImage (Uri uri, final ZoomableDraweeView photoView){
        final Bitmap[] images = new Bitmap[1];
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.ic_placeholder)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setProgressBarImage(new ProgressBarDrawable())
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRetryImage(R.drawable.ic_retry)
                .setRetryImageScaleType(ScalingUtils.ScaleType.CENTER)
                .build();

        // FULL_FETCH lets the request go to the source rather than only the caches, and
        // progressive rendering draws partial JPEG scans as they arrive.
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
                // Without image info there is no size to apply, so the view keeps its current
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
        return images[0];
    }

    /**
     * Worked example with a 1080-pixel screen: an 800×1200 image gives scale 1.35, below 2, so the
     * view becomes 1080 wide and 1620 tall. A 400×600 image gives scale 2.7, so its width is held
     * to 70% of the screen: 756 wide and 756/400·600 = 1134 tall. Either way the image's aspect
     * ratio is kept.
     */
    private void adjustViewSize(ZoomableDraweeView zoomableDraweeView, ImageInfo imageInfo) {
        Log.e("width ", imageInfo.getWidth() + "--Height=" + imageInfo.getHeight() + "-Screen=" + screenWidth);
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        // Integer division: a 1000×7999 image gives 7 and does not trigger the dialog, while
        // 1000×8000 gives 8 and does.
        if(height/width > 7 && longImageDialog != null) {
            longImageDialog.show();
        }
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
        // Records the height actually applied, whichever branch set it.
        itemHeights.add("" + zoomableDraweeView.getLayoutParams().height);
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

    public ComicImageListAdapter(Context context, List<String> imageUrls) {

        this.imageUrls = imageUrls;
        this.context = context;
        screenWidth = getScreenWidth(context);
        itemHeights = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null view means there is no row to recycle, so a new one is inflated and tagged with
        // its holder.
        if(view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.content_comic_img_item, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Looked up on every call, even for a recycled row, so the holder's field is overwritten
        // each time.
        viewHolder.photoView = view.findViewById(R.id.photo_drawee_view);

        // Starts a new asynchronous load each time the row is bound.
        loadImage(Uri.parse(imageUrls.get(position)), viewHolder.photoView);

        return view;
    }

    /**
     * Holds the row's zoomable image view, attached to the row through setTag.
     */
    public class ViewHolder {
        ZoomableDraweeView photoView;
    }
}
