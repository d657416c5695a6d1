/*
 * Draggable floating button that, when tapped, hides itself and asks the parent
 * FloatBtnFrameLayout to turn full screen off, while a later touch anywhere switches it back on
 * through tryFullScreen. In free mode it keeps its own rectangle in raw screen pixels.
 * onTouchEvent moves that rectangle during drags. On release, updateDirection picks the nearest
 * screen edge, and startAnimation runs a ValueAnimator whose play time updateAnimation turns into
 * a slide toward that edge. layout then places the view at the rectangle instead of at the
 * parent's bounds. In fixed mode, chosen by PRChannel, none of this runs and the parent's gravity
 * and margin place the button.
 */
package com.zalvilor.android.browser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.PRChannel;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.DisplayUtil;

public class FloatButton extends ImageView {


    public interface IFloatViewClickListener {
        void onFloatClick(boolean toFullScreen);
    }


    private boolean dragging;
    private float downX;// last raw x position while dragging
    private float downY;
    private Context context;
    private int buttonWidth;
    private int buttonHeight;
    private int screenWidth;
    private int screenHeight;

    private Bitmap bitmap;

    public static final int EDGE_MARGIN = 18;// space between
    // button and
    // screen

    private int left;
    /**
     * Together with left, these are the button's edges; right and bottom are kept at left plus
     * width and top plus height.
     */
    private int top;
    private int right;
    private int bottom;

    /**
     * Position of ACTION_DOWN, left unchanged during the drag so that ACTION_UP can test the total
     * movement.
     */
    private int downRawX;
    private int downRawY;

    private long downTime;
    /**
     * A press counts as a tap only if it lasts at most TAP_TIMEOUT milliseconds and moves at most
     * TAP_SLOP pixels on each axis.
     */
    public static final int TAP_TIMEOUT = 300;

    public static final int TAP_SLOP = 15;

    enum Direction {
        LEFT, RIGHT, UP, DOWN
    }

    private Direction direction = null;

    private ValueAnimator animator;

    /**
     * Divisor for the play time in milliseconds: a play time of 500 or more moves the button all
     * the way to its edge.
     */
    private static final float SPEED_SCALE = 500f;

    /**
     * Elapsed time of the snap animation, or -1 when layout and drawing should apply no snap.
     */
    private long animPlayTime = -1;

    private IFloatViewClickListener clickListener;

    private int edgeMargin;
    private FloatBtnFrameLayout parentLayout;


    public FloatButton(Context context) {
        super(context);
        init();
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        context = getContext();
        // When FloatBtnFrameLayout builds the button it has no parent yet, so this is null there;
        // the click handler and tryFullScreen look the parent up again.
        parentLayout = (FloatBtnFrameLayout) getParent();
        edgeMargin = EDGE_MARGIN;
        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            // Limits are the screen size less the margin, and the button size comes from the
            // drawable's bitmap. On a 1080 by 1920 screen, screenWidth is 1062 and screenHeight is
            // 1902, so the default top is 1902 / 3 * 2 = 1268 with the right edge at 1062.
            screenWidth = DisplayUtil.getScreenWidth(context) - edgeMargin;
            screenHeight = DisplayUtil.getScreenHeight(context) - edgeMargin;
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_browser_float_btn);

            buttonWidth = bitmap.getWidth();
            buttonHeight = bitmap.getHeight();

            // default position of the button
            left = screenWidth - buttonWidth;
            right = screenWidth;
            top = (int) ((float) screenHeight / 3 * 2);
            bottom = top + buttonHeight;
        }
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks full screen as pending, hides the button and turns full screen off; the
                // next touch on the parent reaches tryFullScreen, which calls setFullScreen(true).
                BrowserSettings.getInstance().setFullScreenPending(true);
                if (null == parentLayout) {
                    parentLayout = (FloatBtnFrameLayout) getParent();
                }
                if (null != parentLayout) {
                    parentLayout.setButtonVisible(false);
                    parentLayout.setFullScreen(false);
                }
                if (null != clickListener) {
                    clickListener.onFloatClick(false);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!BrowserSettings.getInstance().isFullScreenEnabled()) {
            return false;
        }
        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            RectF rangeRect = new RectF(left, top, right, bottom);
            // Raw positions beyond the screen size are shifted back by the offsets below so they
            // can be tested against the button rectangle.
            int rawY = (int) event.getRawY();
            int rawX = (int) event.getRawX();

            // A y past the screen height loses the screen and status bar heights; an x
            // overshooting by less than the navigation bar loses that bar's height; any other x
            // past the width loses the width and the split-screen divider.
            if (rawY > DisplayUtil.getScreenHeight(context)) {
                rawY = rawY - DisplayUtil.getScreenHeight(context) - DisplayUtil.getStatusBarHeight(context);
            } else if (DisplayUtil.hasNavigationBar(context) && rawX > DisplayUtil.getScreenWidth(context)
                    && rawX - DisplayUtil.getNavigationBarHeight(context) < DisplayUtil.getScreenWidth(context)) {
                rawX = rawX - DisplayUtil.getNavigationBarHeight(context);
            } else if (rawX > DisplayUtil.getScreenWidth(context)) {
                rawX = rawX - DisplayUtil.getScreenWidth(context) - (int) context.getResources().getDimension(R.dimen.splitscreen_divider_width);
            }

            // Once a drag is under way, moves and the release are handled even outside the
            // rectangle.
            if (!rangeRect.contains(rawX, rawY) && !dragging) {
                return false;
            }
            BrowserSettings.getInstance().setFullScreenPending(false);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press stops any snap and cancels its effect on layout, so the drag
                    // starts from where the button is now.
                    animPlayTime = -1;

                    if (animator != null) {
                        animator.cancel();
                    }
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();

                    downRawX = (int) downX;
                    downRawY = (int) downY;

                    downTime = System.currentTimeMillis();

                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the change since the previous event, then makes this event the new
                    // reference.
                    float diffX = event.getRawX() - downX;
                    float diffY = event.getRawY() - downY;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moveBy(diffX, diffY);
                    break;
                case MotionEvent.ACTION_UP:
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        startAnimation();
                    }

                    dragging = false;
                    updateDirection();
                    int endRawX = (int) event.getRawX();
                    int endRawY = (int) event.getRawY();

                    // Example: down at (500, 800) and up at (510, 805) within 300 ms gives
                    // differences of 10 and 5, so the event reaches the superclass, which performs
                    // the click. Up at (530, 805) differs by 30, so the event is consumed here and
                    // no click happens.
                    if (Math.abs(endRawX - downRawX) > TAP_SLOP
                            || Math.abs(endRawY - downRawY) > TAP_SLOP
                            || Math.abs(System.currentTimeMillis() - downTime) > TAP_TIMEOUT) {
                        return true;
                    }else{
                        break;
                    }

            }
            requestLayout();
        }
        return super.onTouchEvent(event);
    }

    public boolean tryFullScreen(){
        // Called by the parent for every touch; while a request is pending it turns full screen on
        // and the parent swallows that touch.
        if (BrowserSettings.getInstance().isFullScreenPending()&&BrowserSettings.getInstance().isFullScreenEnabled()) {
            BrowserSettings.getInstance().setFullScreenPending(false);
            if (null == parentLayout) {
                parentLayout = (FloatBtnFrameLayout) getParent();
            }
            if (null != parentLayout) {
                parentLayout.setFullScreen(true);
            }
            return true;
        }
        return false;
    }

    private void moveBy(float offsetX, float offsetY) {
        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            left += (int) offsetX;
            top += (int) offsetY;
            right = left + buttonWidth;
            bottom = top + buttonHeight;
            // Clamps the button into edgeMargin to screenWidth and edgeMargin to screenHeight;
            // both limits already subtract the margin. With screenWidth 1062, a width of 100 and
            // left 1000, a move of +50 gives right 1150, clamped to right 1062 and left 962.
            if (left < edgeMargin) {
                left = edgeMargin;
                right = left + buttonWidth;
            }
            if (right > screenWidth) {
                right = screenWidth;
                left = right - buttonWidth;
            }
            if (top < edgeMargin) {
                top = edgeMargin;
                bottom = top + buttonHeight;
            }
            if (bottom > screenHeight) {
                bottom = screenHeight;
                top = bottom - buttonHeight;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (-1 != animPlayTime && null != direction) {
            updateAnimation(animPlayTime);
        }
        super.onDraw(canvas);
    }

    @Override
    public void layout(int l, int t, int r, int b) {

        // While full screen is disabled or a request is pending, the view is not placed and keeps
        // its previous bounds.
        if (!BrowserSettings.getInstance().isFullScreenEnabled() || BrowserSettings.getInstance().isFullScreenPending()) {
            return;
        }
        if (-1 != animPlayTime && null != direction) {
            updateAnimation(animPlayTime);
        }

        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            super.layout(left, top, left + buttonWidth, top + buttonHeight);
        } else {
            super.layout(l, t, r, b);
        }
    }

    public void setClickListener(IFloatViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void updateDirection() {
        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            int xDistance;
            // Takes the distance to the nearer side edge and to the nearer top or bottom edge,
            // picking each by the half that holds the centre. For a 100-pixel button at left 200
            // and top 900 on 1062 by 1902, xDistance is 200 and yDistance is 900, so the result is
            // LEFT. Equal distances keep the previous direction.
            if (left + buttonWidth / 2 < screenWidth / 2) {
                xDistance = left;
            } else {
                xDistance = screenWidth - buttonWidth - left;
            }

            int yDistance;
            if (top + buttonHeight / 2 < screenHeight / 2) {
                yDistance = top;
            } else {
                yDistance = screenHeight - buttonHeight - top;
            }

            if (xDistance < yDistance && xDistance == left) {
                direction = Direction.LEFT;
            } else if (xDistance < yDistance && xDistance != left) {
                direction = Direction.RIGHT;
            } else if (xDistance > yDistance && yDistance == top) {
                direction = Direction.UP;
            } else if (xDistance > yDistance && yDistance != top) {
                direction = Direction.DOWN;
            }
        }
    }

    private void updateAnimation(long current) {
        if (!PRChannel.getInstance(context).isFixedFloatButton()) {
            switch (direction) {
                case LEFT:
                    // Each call removes current / 500 of the remaining distance to the screen
                    // side, truncated to int. For left 200 at 100 ms: 200 - 200 / 500 * 100 = 160.
                    // From 500 ms on the whole distance goes, and the clamp holds the button at
                    // the margin.
                    left -= left / SPEED_SCALE * current;
                    if (left < edgeMargin) {
                        left = edgeMargin;
                    }
                    right = left + buttonWidth;
                    break;
                case RIGHT:
                    right += (screenWidth - right) / SPEED_SCALE * current;
                    if (right > screenWidth) {
                        right = screenWidth;
                    }
                    left = right - buttonWidth;
                    break;
                case UP:
                    top -= top / SPEED_SCALE * current;
                    if (top < edgeMargin) {
                        top = edgeMargin;
                    }
                    bottom = top + buttonHeight;
                    break;
                case DOWN:
                    bottom += (screenHeight - bottom) / SPEED_SCALE * current;
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                    }
                    top = bottom - buttonHeight;
                    break;
            }
        }
    }

    private void startAnimation() {
        // One animator is reused. Its 0 to 1 value is unused; only the play time matters, and each
        // update requests a layout so that the snap is applied again.
        if (null == animator) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    animPlayTime = a.getCurrentPlayTime();
                    requestLayout();
                }
            });
            animator.start();
        } else {
            animator.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (PRChannel.getInstance(context).isFixedFloatButton()) {
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) this.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtil.getScreenHeight(getContext())/3;

            setLayoutParams(layoutParams);
        } else {
            screenWidth = DisplayUtil.getScreenWidth(context) - edgeMargin;
            screenHeight = DisplayUtil.getScreenHeight(context) - edgeMargin;

            // A non-null configuration resets the button to its default spot on the right at two
            // thirds of the height; null keeps the position but clamps it into the new limits.
            if (newConfig != null) {
                left = screenWidth - buttonWidth - 2 * EDGE_MARGIN;
                right = screenWidth;
                top = (int) ((float) screenHeight / 3 * 2);
                bottom = top + buttonHeight;
            } else {
                if (left < edgeMargin) {
                    left = edgeMargin;
                } else if (left > screenWidth - buttonWidth) {
                    left = screenWidth - buttonWidth;
                }
                right = left + buttonWidth;

                if (top < edgeMargin) {
                    top = edgeMargin;
                } else if (top > screenHeight - buttonHeight) {
                    top = screenHeight - buttonHeight;
                }
                bottom = top + buttonHeight;
            }
        }
        animPlayTime = -1;
    }

}
