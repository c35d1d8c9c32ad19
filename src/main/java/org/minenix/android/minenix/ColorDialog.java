/*
 * Lets the user pick a color with three seek bars for hue, saturation and value, and applies it to
 * whichever setting the type argument names. The constructor turns the starting color into HSV and
 * sets each bar, and every later bar change calls update, which rebuilds mColor and repaints the
 * preview swatch. OK sends mColor to the matching apply method, neutral sends a fixed default, and
 * every button then dismisses the dialog. Most apply methods set a static on Util and save the
 * value in the default SharedPreferences. TextSeekBarDrawable draws each bar with a sliding label.
 */
package org.minenix.android.minenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import org.minenix.android.minenix.dndlist.DndTransActivity;

/**
 * A color picker dialog that lets the user choose hue, saturation and value one at a time.
 */
public class ColorDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener, 
														DialogInterface.OnClickListener {
    /**
     * Focused state set checked in onStateChange; together with STATE_PRESSED it decides whether
     * the seek bar label is drawn fully opaque.
     */
    static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };

    static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };

    public interface OnClickListener {
        public void onClick(View v, int which);
    }

    /**
     * Fill layer of the preview swatch; updatePreview recolors it, and the frame drawable is
     * painted over it.
     */
    private GradientDrawable mPreviewDrawable;

    /**
     * Color the OK button applies. It starts as the constructor argument and is replaced by the
     * HSV value of the bars on every progress change.
     */
    private int mColor;

    private Context context;
    private SeekBar mHue;
    private SeekBar mSaturation;

    private SeekBar mValue;

    /**
     * One of the Util ..._ID constants; it picks the title and decides which apply method the OK
     * and neutral buttons call.
     */
    private int type;
    
    public ColorDialog(Context context, int color, int type) {
        super(context);
        this.context = context;
        this.type = type;

        Resources r = context.getResources();

        // A type that matches none of these branches gets no title here, and its OK and neutral
        // buttons then apply nothing.
        if(type == Util.FONTCOLOR_ID) // font color
        {
        	setTitle(r.getText(R.string.color_dialog_title));
        } else if(type == Util.BACKGROUND_ID) // background color
        {
        	setTitle(r.getText(R.string.color_dialog_background));
        } else if(type == Util.VERSEDIVIDERCOLOR_ID) // versedividercolor
        {
        	setTitle(r.getText(R.string.color_dialog_versedividercolor));
        } else if(type == Util.UNDERLINE_ID) // underline color
        {
        	setTitle(r.getText(R.string.color_dialog_underline));
        } else if(type == Util.HIGHLIGHT_ID) // highlight color
        {
        	setTitle(r.getText(R.string.color_dialog_highlight));
        } else if(type == Util.WIDGET_TEXTCOLOR_ID) // widget text color
        {
        	setTitle(r.getText(R.string.color_dialog_widget_text_color));
        } else if(type == Util.READCOLOR_ID) // read color
        {
        	setTitle(r.getText(R.string.color_dialog_read_color));
        } else if(type == Util.READINGCOLOR_ID) // reading color
        {
        	setTitle(r.getText(R.string.color_dialog_reading_color));
        } else if(type == Util.VER_TEXT_COLOR_ID) // per version text color
        {
        	setTitle(r.getText(R.string.color_dialog_ver_text_color));
        } 
        

        setButton(DialogInterface.BUTTON_POSITIVE, r.getText(R.string.alert_dialog_ok), this);
        // The neutral button applies a built-in default for the current type instead of the picked
        // color; see onClick.
        setButton(DialogInterface.BUTTON_NEUTRAL, r.getText(R.string.alert_dialog_basic), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, r.getText(R.string.alert_dialog_cancel), this);

        View view = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
        setView(view);

        View preview = view.findViewById(R.id.preview);
        mPreviewDrawable = new GradientDrawable();
        mPreviewDrawable.setCornerRadius(7.0f);
        Drawable[] layers = new Drawable[2];
        layers[0] = mPreviewDrawable;
        // Index 0 is drawn first, so the frame is painted over the rounded color fill.
        layers[1] = r.getDrawable(R.drawable.color_picker_frame);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        preview.setBackgroundDrawable(layerDrawable);

        mHue = (SeekBar) view.findViewById(R.id.hue);
        mSaturation = (SeekBar) view.findViewById(R.id.saturation);
        mValue = (SeekBar) view.findViewById(R.id.value);

        mColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // HSV hue runs from 0 to 360, and saturation and value from 0 to 1, so each is scaled to
        // its bar's maximum and truncated. For example, with a bar maximum of 256, a hue of 180
        // becomes 128.
        int h = (int) (hsv[0] * mHue.getMax() / 360);
        int s = (int) (hsv[1] * mSaturation.getMax());
        int v = (int) (hsv[2] * mValue.getMax());
        // setupSeekBar sets the progress before it attaches the listener, so these starting
        // positions never call update, and mColor keeps the exact passed color until the user
        // moves a bar.
        setupSeekBar(mHue, R.string.color_h, h, r);
        setupSeekBar(mSaturation, R.string.color_s, s, r);
        setupSeekBar(mValue, R.string.color_v, v, r);

        updatePreview(color);
    }

    private void setupSeekBar(SeekBar seekBar, int textId, int value, Resources r) {
        seekBar.setProgressDrawable(new TextSeekBarDrawable(
        r, textId, value < seekBar.getMax() / 2));
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Rebuilds mColor from all three bars and reverses the constructor's scaling; for example, hue
     * progress 128 of 256 gives 180 degrees. The bars hold truncated integers, so the result can
     * differ slightly from the starting color.
     */
    private void update() {
        // Seek bars are authoritative.
        float[] hsv = new float[] {
                (float) (mHue.getProgress() * 360) / (float) mHue.getMax(),
                (float) (mSaturation.getProgress()) / (float) mSaturation.getMax(),
                (float) (mValue.getProgress()) / (float) mValue.getMax()
        };
        mColor = Color.HSVToColor(hsv);
        
        updatePreview(mColor);      
        
    }

    private void updatePreview(int color) {
        mPreviewDrawable.setColor(color);
        mPreviewDrawable.invalidateSelf();
    }

    /**
     * Called for any of the three bars, whether the user moved it or code set it, and it always
     * recomputes from all three.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        update();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // not used
    }

    /**
     * OK saves mColor for the current type, neutral saves a fixed default for it, and cancel
     * changes nothing; the dialog is dismissed in every case.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
        	if(type == Util.FONTCOLOR_ID)
        	{
        		applyFontColor(mColor);
        	} else if(type == Util.BACKGROUND_ID) {
        		applyBackgroundColor(mColor);
        	} else if(type == Util.UNDERLINE_ID) {
        		applyUnderlineColor(mColor);
        	} else if(type == Util.VERSEDIVIDERCOLOR_ID) {
        		applyVerseDividerColor(mColor);
        	} else if(type == Util.HIGHLIGHT_ID) {
        		applyHighlightColor(mColor);
        	} else if(type == Util.WIDGET_TEXTCOLOR_ID) {
        		applyWidgetTextColor(mColor);
        	} else if(type == Util.READCOLOR_ID) {
        		applyReadColor(mColor);
        	} else if(type == Util.READINGCOLOR_ID) {
        		applyReadingColor(mColor);
        	} else if(type == Util.VER_TEXT_COLOR_ID) {
        		applyVerTextColor(mColor);
        	} 
        }
        
        if (which == DialogInterface.BUTTON_NEUTRAL) {
        	if(type == Util.FONTCOLOR_ID)
        	{
        		applyFontColor(0xffcccccc); 
        	} else if(type == Util.BACKGROUND_ID) {
        		applyBackgroundColor(0xff000000);
        	} else if(type == Util.VERSEDIVIDERCOLOR_ID) {
        		applyVerseDividerColor(0xff444444);
        	} else if(type == Util.UNDERLINE_ID) {
        		applyUnderlineColor(0xff0000ff);
        	} else if(type == Util.HIGHLIGHT_ID) {
        		applyHighlightColor(0xffffff00);
        	} else if(type == Util.WIDGET_TEXTCOLOR_ID) {
        		applyWidgetTextColor(0xffcccccc); 
        	} else if(type == Util.READCOLOR_ID) {
        		applyReadColor(Color.rgb(0, 100, 0));
        	} else if(type == Util.READINGCOLOR_ID) {
        		applyReadingColor(Color.rgb(34, 139, 34));
        	} else if(type == Util.VER_TEXT_COLOR_ID) {
        		// The per-version default is the current global font color, so a reset makes that
        		// version use whatever Util.gTextColor holds now.
        		applyVerTextColor(Util.gTextColor);
        	} 
        }
        

        dismiss();
    }
    
  /**
   * Sets the in-memory global first, then saves it under its preference key. The read, reading,
   * background, divider, underline and highlight methods below follow the same pattern with their
   * own global and key.
   */
  void applyFontColor(int color) {
	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      
      Util.gTextColor = color;
      
      editor.putInt("currentFontColor",
    		  Util.gTextColor);  
      // commit writes synchronously, so the saved value is already stored when the dialog closes.
      editor.commit();              
  	  
  }

  void applyBackgroundColor(int color) {

	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      
      Util.gBackgroundColor = color;
      
      editor.putInt("currentBackgroundColor", Util.gBackgroundColor);  
      editor.commit();              
   
  }
  
  void applyVerseDividerColor(int color) {
	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      
      Util.gVerseDividerColor = color;
      
      editor.putInt("currentVerseDividerColor", Util.gVerseDividerColor);  
      editor.commit();              
   
  }  
  
  void applyUnderlineColor(int color) {

	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      
      Util.gUnderlineColor = color;
      
      editor.putInt("currentUnderlineColor", Util.gUnderlineColor);  
      editor.commit();              
   
  }
  
  void applyHighlightColor(int color) {

	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      

      Util.gHighlightColor = color;
      
      editor.putInt("currentHighlightColor", Util.gHighlightColor);  
      editor.commit();              
      
     
  }

  void applyWidgetTextColor(int color) {
	  
	  // Only the static field on BibleWidgetConfigure changes; nothing is written to preferences
	  // here.
	  BibleWidgetConfigure.gTextColor = color;
   
  }  
  
  void applyReadColor(int color) {

	  
      SharedPreferences settings = PreferenceManager
              .getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = settings.edit();
      

      Util.gColorForChecked = color;
      
      editor.putInt("currentReadColor", Util.gColorForChecked);  
      editor.commit();              
      
     
  }
  
  void applyReadingColor(int color) {

  
	  SharedPreferences settings = PreferenceManager
	          .getDefaultSharedPreferences(context);
	  SharedPreferences.Editor editor = settings.edit();
	  
	
	  Util.gColorForReading = color;
	  
	  editor.putInt("currentReadingColor", Util.gColorForReading);  
	  editor.commit();              
	  
	 
  }  
  
  /**
   * The entry is keyed by DndTransActivity.mClickedVerCode. VER_TEXT_COLOR_ID works only when the dialog's
   * context is a DndTransActivity, because of the cast below.
   */
  void applyVerTextColor(int color) {

	  // Changes only the in-memory map and redraws the list so the new color shows at once;
	  // nothing is saved to preferences here.
	  Util.gVerTextColor.put(DndTransActivity.mClickedVerCode, color);
	 
	  ((DndTransActivity)context).refreshListView();
   
  }  

    /**
     * Progress drawable for the HSV bars. It draws the platform horizontal progress bar and lays
     * the bar's label over it; the label glides away from the thumb and brightens while the bar is
     * focused or pressed.
     */
    class TextSeekBarDrawable extends Drawable implements Runnable {
        /** The amount of time, in milliseconds, between each frame in the animation */
        private static final long DELAY = 25;

        private Drawable mProgress;

        private String mText;

        private Paint mPaint;

        private Paint mOutlinePaint;

        /**
         * Label position as a fraction: 0 puts it at the left margin and 1 at the right margin.
         */
        private float mTextX;

        private float mTextWidth;

        /**
         * True while the bar is focused or pressed; draw uses it to choose full or half alpha for
         * the label.
         */
        private boolean mActive;

        /**
         * Change in mTextX per frame: positive slides right, negative slides left, and zero means
         * no animation is running.
         */
        private float mDelta;

        public TextSeekBarDrawable(Resources res, int textResId, boolean rightAlign) {
            mText = res.getString(textResId);
            mProgress = res.getDrawable(android.R.drawable.progress_horizontal);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setTextSize(16.0f);
            mPaint.setColor(0xff000000);

            mOutlinePaint = new Paint(mPaint);
            mOutlinePaint.setStyle(Paint.Style.STROKE);
            mOutlinePaint.setStrokeWidth(3.0f);
            mOutlinePaint.setColor(0xBBFFC300);
            mOutlinePaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL));

            // Measured with the outline paint so the wider stroked text still fits when draw
            // places it against the right margin.
            mTextWidth = mOutlinePaint.measureText(mText);
            mTextX = rightAlign ? 1.0f : 0.0f;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Only the wrapped progress drawable needs the bounds; draw reads them again itself
            // through getBounds.
            mProgress.setBounds(bounds);
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean focused = StateSet.stateSetMatches(STATE_FOCUSED, state);
            // The label is highlighted when either the focused or the pressed state matches.
            boolean active = focused | StateSet.stateSetMatches(STATE_PRESSED, state);
            mActive = active;
            invalidateSelf();
            return false;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Levels run from 0 to 10000. Below 4000 the label starts sliding right, and above
            // 6000 it starts sliding left. The mDelta checks start a run only when the label is
            // not already heading that way. From 4000 to 6000 nothing changes, so the label does
            // not flip back and forth near the midpoint.
            if (level < 4000 && mDelta <= 0) {
                mDelta = 0.05f;
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            } else if (level > 6000 && mDelta >= 0) {
                mDelta = -0.05f;
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            }
            // Forwarding the level makes the wrapped bar show the same progress; its result tells
            // the framework whether to redraw.
            return mProgress.setLevel(level);
        }

        @Override
        public void draw(Canvas canvas) {
            mProgress.draw(canvas);

            Rect r = getBounds();
            // Keeps a 6 px margin on each side. For example, with a width of 200 and a text width
            // of 40, mTextX 1 gives x = 6 + 148 = 154, so the text ends at 194, which is 6 px from
            // the right edge.
            final float x = 6.0f + mTextX * (r.width() - mTextWidth - 6.0f - 6.0f);
            // Half of height plus text size puts the baseline about half a text size below the
            // center, which roughly centers the glyphs vertically.
            final float y = (r.height() + mPaint.getTextSize()) / 2.0f;

            mOutlinePaint.setAlpha(mActive ? 255 : 127);
            mPaint.setAlpha(mActive ? 255 : 127);

            // The blurred outline is drawn first so the solid text lands on top of it.
            canvas.drawText(mText, x, y, mOutlinePaint);
            canvas.drawText(mText, x, y, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // The label and bar do not cover the whole bounds opaquely, so the drawable reports
            // itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * One animation frame: it moves by mDelta, clamps at 0 or 1 and stops there, and otherwise
         * schedules itself again after DELAY. At 0.05 every 25 ms, a full slide takes 20 frames,
         * about half a second.
         */
        public void run() {
            mTextX += mDelta;
            if (mTextX >= 1.0f) {
                mTextX = 1.0f;
                mDelta = 0;
            } else if (mTextX <= 0) {
                mTextX = 0;
                mDelta = 0;
            } else {
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            }
            invalidateSelf();
        }
    }
}
