/*
 * Compound view that inflates a layout holding a label, a button and an image, and fills them from
 * the plain (unnamespaced) XML attributes "text", "textSize" and "icon". Click listeners are
 * forwarded to the inner button, and the label can be read or replaced after construction.
 */
package com.norsavan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.client.R;

public class ImageTextButton extends RelativeLayout {

    private String labelText;
    private int labelFontSize;
    private TextView textView;
    private ImageView imageview;
    private Button button;
    
    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A resource reference wins over a literal; 0 means the attribute is absent or is not a
        // reference.
        int resIdText = attrs.getAttributeResourceValue(null, "text", 0);
        if (resIdText == 0) {
            labelText = attrs.getAttributeValue(null, "text");
        } else {
            labelText = getResources().getString(resIdText);
        }
        
        int resIdSize = attrs.getAttributeResourceValue(null, "textSize", 0);
        if (resIdSize == 0) {
            // Falls back to 20 when the attribute is missing.
            labelFontSize = attrs.getAttributeIntValue(null, "textSize", 20);
        } else {
            labelFontSize = getResources().getInteger(resIdSize);
        }
        // Without an "icon" attribute the inbox drawable is used.
        int imageview_id=attrs.getAttributeResourceValue(null, "icon", R.drawable.inbox);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children here, which the findViewById
        // calls below depend on.
        inflater.inflate(R.layout.imagetextbutton_layout, this);

        textView = (TextView) findViewById(R.id.imageTextButton_text);
        button = (Button)findViewById(R.id.imageTextButton_button);
        
        textView.setTextSize(labelFontSize);
        textView.setText(labelText);
        imageview = (ImageView)findViewById(R.id.imageTextButton_pop);
        // The icon is applied as the background, not as the image source.
        imageview.setBackgroundResource(imageview_id);
    }
    
    public void setText(String t){
    	textView.setText(t);;
    }
    
    public String getText(){
    	return textView.getText().toString();
    }
    
    /**
     * The listener goes only to the inner Button, so taps that do not reach that button trigger
     * nothing.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l){
    	button.setOnClickListener(l);
    }

}
