/*
 * A row view that inflates icon_row into itself and sets its icon, caption and card color once,
 * from the IconRow attributes given in XML.
 */
package systems.welrinex.async.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import systems.welrinex.async.R;

public class IconRow extends LinearLayout {

    public IconRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.icon_row, this);

        ImageView imageView = findViewById(R.id.image);
        TextView  textView = findViewById(R.id.caption);
        View      cardview = findViewById(R.id.cardview);

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.IconRow);

        imageView.setImageDrawable(ta.getDrawable(R.styleable.IconRow_rowIcon));
        textView.setText(ta.getString(R.styleable.IconRow_caption));

        // Without a cardColor attribute the card background is black.
        cardview.setBackgroundColor( ta.getColor(R.styleable.IconRow_cardColor, Color.BLACK));

        // The TypedArray is handed back for reuse once all three attributes are read, so nothing
        // may be read from it after this.
        ta.recycle();
    }
}
