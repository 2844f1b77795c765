/*
 * A compound row that inflates text_arrows_layout into itself and offers setters for its title and
 * value TextViews.
 */
package com.galdemex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdemex.R;

public class TextArrowsView extends LinearLayout{
    private Context mContext;
    
    private LayoutInflater mLayoutInflater;
    
    private TextView arrowsTextTitle;
    
    private TextView arrowsText;
    
    /**
     * The only constructor takes an AttributeSet, which is the form layout inflation uses.
     */
    public TextArrowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // findViewById calls below find them.
        mLayoutInflater.inflate(R.layout.text_arrows_layout, this);
        
        arrowsTextTitle = (TextView)findViewById(R.id.text_arrows_title_textview);
        arrowsText = (TextView)findViewById(R.id.text_arrows_textview);
    }

    /**
     * The int overloads take string resource ids, not numbers to display.
     */
    public void setTitle(int strId) {
        arrowsTextTitle.setText(strId);
    }
    
    public void setText(String text) {
        arrowsText.setText(text);
    }
    
    public void setText(int strId) {
        arrowsText.setText(strId);
    }
}
