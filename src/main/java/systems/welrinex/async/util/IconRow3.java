/*
 * A tile selected by a flip animation that then counts a quantity. Tapping the unchecked card
 * builds two scaleX animators; when the first has shrunk the card to zero width its listener
 * checks the tile, raises the count from 0 to 1, shows the counter and tints the icon with
 * selectedColor, and then the second widens the card again. Every counter tap adds one, and a
 * value of 0 or below makes counterAdd call reset, which clears the state immediately and plays
 * the flip back to the plain icon.
 */
package systems.welrinex.async.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import systems.welrinex.async.R;

public class IconRow3 extends FrameLayout {
    static final Integer DURATION = 100;

    public ImageView imageView;
    public ImageView back;
    public boolean checked   = false;

    TextView oCounter;
    View cardview;
    ObjectAnimator animator1;
    ObjectAnimator animator2;
    View oCounterLayout;
    Integer value = 0;
    View oMinus;
    View oAdd;
    public Drawable ico;
    public int backColor;
    public int selectedColor;

    public IconRow3(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.icon_row_3, this);

        imageView = findViewById(R.id.image1);
        back      = findViewById(R.id.image2);
        TextView textView = findViewById(R.id.caption);
        cardview = findViewById(R.id.cardview);
        oCounterLayout = findViewById(R.id.counterLayout);
        // At construction checked is false, so the counter layout begins hidden.
        oCounterLayout.setVisibility(checked ? VISIBLE : GONE);
        oCounter  = findViewById(R.id.counter);

        oMinus = findViewById(R.id.minus);
        oAdd = findViewById(R.id.sum);

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.IconRow);

        ico = ta.getDrawable(R.styleable.IconRow_rowIcon);

        imageView.setImageDrawable(ico);
        textView.setText(ta.getString(R.styleable.IconRow_caption));

        // The cardColor attribute tints the card's own background drawable.
        Drawable backBg = cardview.getBackground().mutate();
        this.backColor = ta.getColor(R.styleable.IconRow_cardColor, Color.BLACK);
        // Without the selectedColor attribute, selectedColor stays at its field default of 0.
        this.selectedColor = ta.getColor(R.styleable.IconRow_selectedColor, this.selectedColor);
        backBg.setTint(this.backColor);
        ta.recycle();

        oCounter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                counterAdd(1);
            }
        });

        cardview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unchecked tile that is not flipping reacts. Unchecking happens through
                // reset(), which counterAdd calls at a value of 0 or below.
                if(!checked && (animator1 == null || !animator1.isStarted())) {
                    newAnimator();

                    animator1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(!checked){
                                // Incrementar valor a 1 unidad
                                counterAdd(1);
                                oCounterLayout.setVisibility(VISIBLE);
                                imageView.getDrawable().mutate().setTint(selectedColor);
                            }else{
                                // ocultar simbolo selecto
                                imageView.setImageDrawable(ico);
                                oCounterLayout.setVisibility(GONE);
                            }

                            checked = !checked;
                            // The card widens again only after it has fully narrowed, so the swap
                            // of icon tint and counter happens while it cannot be seen.
                            animator2.start();
                        }
                    });
                    animator1.start();
                }
            }
        });
    }

    public void newAnimator(){
        // A new pair is made on each call, so listeners attached during earlier flips or resets
        // are not run again.
        animator1 = ObjectAnimator.ofFloat(cardview, "scaleX", 1f, 0f);
        animator2  = ObjectAnimator.ofFloat(cardview, "scaleX", 0f, 1f);

        // Both halves use DURATION, giving 200 milliseconds for the whole flip.
        animator1.setDuration(DURATION);
        animator1.setInterpolator(new DecelerateInterpolator());

        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.setDuration(DURATION);
    }

    public boolean isChecked(){
        return this.checked;
    }

    public void reset(){
        // isChecked and getValue see the cleared state right away; the icon and counter only
        // change when the first half of the flip ends.
        checked = false;
        value = 0;

        newAnimator();

        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageDrawable(ico);
                // Restores ico and tints it white, replacing the selectedColor tint applied when
                // the tile was selected.
                imageView.getDrawable().mutate().setTint(getResources().getColor(R.color.md_white_1000));
                oCounterLayout.setVisibility(GONE);
                animator2.start();
            }
        });
        animator1.start();
    }

    public void counterAdd(int inc){
        // There is no upper bound here; from 1, two counter taps give 3, and any increment that
        // lands on 0 or below resets the tile.
        value += inc;
        oCounter.setText(value+"");

        if(value <= 0){
            reset();
        }
    }

    public int getValue(){
        return this.value;
    }
}
