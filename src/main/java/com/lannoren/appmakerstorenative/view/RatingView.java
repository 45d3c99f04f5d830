/*
 * Draws one icon `mRating` times in a row, with a fixed gap between icons. The icon is scaled to
 * `mHeight` keeping its aspect ratio, and that sets `mWidth`. `onMeasure` then forces the view to
 * exactly the size of the row, whatever the parent offers. The icon comes from a URL through
 * Glide, or from a bundled drawable when there is no usable URL.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.BitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class RatingView extends View {

  private Paint mPaint;
  private Bitmap mScaledBitmap;
  private int mWidth;
  private int mHeight;
  private int mRating;
  private int mGap;

  /**
   * Sets rating and height directly. Views inflated from XML start at height 0 until `setHeight`
   * is called, and that must happen before a bitmap arrives.
   */
  public RatingView(Context context, int height, int rating) {
    super(context);
    init(null, 0);

    mRating = rating;
    mHeight = height;
  }


  public RatingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public RatingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    mPaint = new Paint();
    mGap = getResources().getDimensionPixelSize(R.dimen.default_margin_tiny);
  }

  public void setBitmap(Bitmap bitmap) {
    if (bitmap != null && bitmap.getWidth() > 0) {
      // The width is scaled to keep the aspect ratio: a 100×200 source at height 48 gives (48 /
      // 200) × 100 = 24.
      mWidth = (int) ((((float) mHeight) / bitmap.getHeight()) * bitmap.getWidth());
      mScaledBitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
    }
    // Requests layout even when the bitmap is rejected, since the size depends on `mWidth`.
    requestLayout();
  }

  public void loadImage(String url) {
    // Anything not starting with "http", including null or empty, falls back to the default icon
    // at once.
    if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
      setBitmap(BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(getContext(), R.drawable.default_rating_icon)));
      return;
    }

    // The load is asynchronous; the icon appears when `setBitmap` runs in the callback.
    Glide.with(getContext())
            .load(url)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBitmap(resource);
              }
            });
  }

  public void setHeight(int height) {
    // Does not rescale or relayout; the new height applies from the next `setBitmap`.
    mHeight = height;
  }

  public void setRating(int rating) {
    mRating = rating;
    requestLayout();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mScaledBitmap != null) {
      for (int i = 0; i < mRating; i++) {
        // Icon i is drawn at x = i × (width + gap), so three 24px icons with a 4px gap start at 0,
        // 28 and 56.
        canvas.drawBitmap(mScaledBitmap, (mWidth + mGap) * i, 0, mPaint);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width = icons plus the gaps between them: 3 × 24 + 4 × 2 = 80. `Math.max` keeps a rating of
    // 0 from giving a negative gap term.
    super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth * mRating + (mGap * Math.max(mRating - 1, 0)), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
  }
}
