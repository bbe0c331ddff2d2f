/*
 * A custom row widget that inflates an icon, a caption and a counter into a card, tinting the icon
 * with colours read from the IconRow styled attributes. When the view is clickable, a tap on the
 * unchecked card plays a two-step horizontal flip: collapseAnimator shrinks the card to zero
 * width, its end listener shows the counter, adds one and switches the tint, and then
 * expandAnimator restores the width. Taps on the counter area add one more, and counterAdd calls
 * reset once the value falls to zero or below, which flips the card back to the plain icon. Rows
 * that are not clickable just show a fixed counter at 0 in the selected colour.
 */
package systems.welrinex.async.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import systems.welrinex.async.R;

public class IconRow4 extends FrameLayout {

    /**
     * Length in milliseconds of each half of the flip, so a full collapse and expand takes about
     * 200 ms.
     */
    static final Integer duration = 100;

    public ImageView imageView;
    public ImageView back;

    View cardview;

    /**
     * True while the counter is showing; it changes only inside the collapse end listener or in
     * reset.
     */
    public boolean checked=false;
    View oCounterLayout;
    TextView oCounter;
    View oMinus;
    View oAdd;
    ObjectAnimator collapseAnimator;
    ObjectAnimator expandAnimator;

    /**
     * Count shown in oCounter; counterAdd compares it against zero to decide when to reset the
     * row.
     */
    Integer value=0;
    public int selectedColor;
    public int backColor;
    public Drawable ico;

    public IconRow4(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.icon_row_4, this);
        imageView = findViewById(R.id.image1);
        back = findViewById(R.id.image2);
        TextView caption=findViewById(R.id.caption);
        cardview=findViewById(R.id.cardview);
        oCounterLayout=findViewById(R.id.counterLayout);
        // checked is still false here, so the counter starts hidden.
        oCounterLayout.setVisibility(checked?VISIBLE:GONE);
        oCounter=findViewById(R.id.counter);
        oMinus=findViewById(R.id.minus);
        oAdd=findViewById(R.id.sum);
        TypedArray attributes=context.obtainStyledAttributes(
                attributeSet,
                R.styleable.IconRow);
        backColor=attributes.getColor(R.styleable.IconRow_backColor,Color.WHITE);
        ico=attributes.getDrawable(R.styleable.IconRow_rowIcon);
        setTint(ico,backColor);
        imageView.setImageDrawable(ico);
        caption.setText(attributes.getString(R.styleable.IconRow_caption));
        // The fallback is the field's current value, which is 0 because nothing has assigned it
        // yet.
        selectedColor=attributes.getColor(R.styleable.IconRow_selectedColor,selectedColor);
        // The TypedArray must not be read after recycling, so every attribute is pulled out before
        // this call.
        attributes.recycle();
        // Non-clickable rows get a counter fixed at 0 in the selected colour and no listeners, so
        // they never animate.
        if (!isClickable()){
            setValue(0);
            oCounterLayout.setVisibility(VISIBLE);
            setTint(imageView.getDrawable(),selectedColor);
            return;
        }
        oCounterLayout.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                counterAdd(1);
            }
        });
        cardview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the counter is already shown or while a collapse is still
                // running, so two flips cannot overlap.
                if(checked || (collapseAnimator != null && collapseAnimator.isStarted())) {
                    return;
                }
                // Building fresh animators for each tap means the listener added below is the only
                // one attached, instead of listeners piling up on a reused animator.
                newAnimator();

                collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(!checked) {
                            counterAdd(1);
                            oCounterLayout.setVisibility(VISIBLE);
                            setTint(imageView.getDrawable(),selectedColor);
                        }else{
                            imageView.setImageDrawable(ico);
                            oCounterLayout.setVisibility(GONE);
                            setTint(imageView.getDrawable(),backColor);

                        }
                        // The flag flips only after the views are updated; then the expand
                        // animation brings the card back to full width.
                        checked=!checked;
                        expandAnimator.start();
                    }
                });
                collapseAnimator.start();
            }
        });

    }

    /**
     * Both animators drive the card's scaleX, 1 to 0 and 0 to 1; callers must invoke this before
     * starting either one, because click handling and reset both read these fields.
     */
    public void newAnimator(){

        // reducir escala x.
        collapseAnimator = ObjectAnimator.ofFloat(
                cardview,
                "scaleX",
                1f, 0f);
        // incrementar escala x.
        expandAnimator = ObjectAnimator.ofFloat(
                cardview,
                "scaleX",
                0f, 1f);
        collapseAnimator.setDuration(duration);
        collapseAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.setDuration(duration);
    }


    public boolean isChecked() {
        return checked;
    }

    /**
     * State is cleared at once, while the views switch back only at the midpoint of the collapse
     * animation, when the card is at zero width.
     */
    public void reset(){
        checked=false;
        value=0;
        newAnimator();
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageDrawable(ico);
                setTint(imageView.getDrawable(),backColor);
                oCounterLayout.setVisibility(GONE);
                expandAnimator.start();
            }
        });
        collapseAnimator.start();
    }
    /**
     * Example: with value 1 and amount -1, the value becomes 0, the text shows "0", and reset
     * flips the card back to the plain icon.
     */
    public void counterAdd(int amount){
        value+=amount;
        oCounter.setText(""+value);
        if(value<=0){
            reset();
        }
    }

    public int getValue() {
        return value;
    }
    /**
     * Unlike counterAdd, this never calls reset, even for zero or negative values.
     */
    public void setValue(int value) {
        this.value = value;
        oCounter.setText(""+value);
    }

    /**
     * mutate() keeps the tint from changing a drawable state that other users of the same resource
     * may share. Above API 21 a tint is applied. API 21 itself takes the else branch, where an
     * SRC_IN colour filter paints the colour over the drawable's shape.
     */
    public static void setTint(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            drawable.mutate().setTint(color);
        }else {
            drawable
                    .mutate()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }



}
