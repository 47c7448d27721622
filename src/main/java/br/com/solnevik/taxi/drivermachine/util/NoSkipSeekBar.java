/*
 * SeekBar that starts a drag only when the touch lands on or near the thumb, so a tap elsewhere
 * doesn't make the thumb jump to the touch point. onTouchEvent tracks a drag in isDragging from
 * down to up. A tap away from the thumb instead sends one left or right D-pad key press toward the
 * tap. Touch handling reads the drawable recorded by setThumb and uses plain SeekBar behaviour
 * while none is recorded.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class NoSkipSeekBar extends SeekBar {

    /**
     * True from a down event near the thumb until up or cancel; move events are swallowed while
     * false.
     */
    private boolean isDragging;
    private Drawable mThumb;

    public NoSkipSeekBar(Context context) {
        super(context);
    }

    public NoSkipSeekBar(Context context, AttributeSet set) {
        super(context, set);
    }

    public NoSkipSeekBar(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }


    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }


    public Drawable getSeekBarThumb(){
        return mThumb;
    }

    /**
     * Hit test against the thumb drawable's bounds; with isWide the box grows 24 px on each side,
     * with left clamped at 0. E.g. bounds 10..40 become 0..64.
     */
    private boolean isWithinThumb(MotionEvent event, boolean isWide) {

        Rect thumb = new Rect(getSeekBarThumb().getBounds());
        if (isWide) {
            thumb.left = (thumb.left - 24 < 0) ? 0 : thumb.left - 24;
            thumb.right += 24;
        }
        return thumb.contains((int) event.getX(), (int) event.getY());
    }


    /**
     * Only the sign of d matters, so each call moves at most one key step, and d of 0 does
     * nothing.
     */
    private void increment(int d) {
        if (d == 0) return;
        int key = (d < 0) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, key);
        onKeyDown(event.getKeyCode(), event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && (getSeekBarThumb() != null)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isWithinThumb(event, true)) {
                        isDragging = true;
                        return super.onTouchEvent(event);
                    }
                    // Just ignore this down event.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!isDragging) return true;
                    break; // let default handler deal with motion events
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        isDragging = false;
                        return super.onTouchEvent(event);
                    }
                    /*
                     * User has clicked on an area outside the seek bar thumb. Make sure that the
                     * thumb doesn't get dragged but move it anyway.
                     */
                    Rect thumbBound = getSeekBarThumb().getBounds();
                    // Offset of the tap from the thumb centre; e.g. a thumb at 100..140 has centre
                    // 120, so a tap at x 50 gives -70 and one step left.
                    increment((int) event.getX() - (thumbBound.left + thumbBound.right)/2);
                    return true;

                // Clears the drag so that a later up counts as a tap.
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }


}
