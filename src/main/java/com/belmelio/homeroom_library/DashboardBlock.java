/*
 * A compound dashboard tile that inflates one of several layouts into itself and fills child views
 * it finds by id. The XML "type" attribute, or a later setHasInteraction call, picks the layout.
 * Each such call clears and re-inflates the children, so titles, colours, counts and badges must
 * be set again afterwards. The setters assume the current layout contains the view ids they look
 * up.
 */
package com.belmelio.homeroom_library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DashboardBlock extends LinearLayout {

    /**
     * Kept by init so that setFontToIcon can reach the assets.
     */
    private Context mcontext;
    Boolean hasicon = false;
    String icon = "";
    String count = "0";
    private String type = "homeroom";
    float RATIO = 1.0f;

    public DashboardBlock(Context context) {
        super(context);
        init(context, "");
    }

    public DashboardBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardBlock);

        // getString returns null when the attribute is absent; init then inflates the default layout.
        type = a.getString(R.styleable.DashboardBlock_type);
        a.recycle();

        init(context, type);
    }

    public DashboardBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardBlock);

        type = a.getString(R.styleable.DashboardBlock_type);
        a.recycle();

        init(context, type);

    }
    private void init(Context context, String type){
        mcontext = context;
        // Only "school_days" picks the no-interactions layout, which setHasInteraction(false) passes.
        // inflate attaches into this view, so the earlier layout is removed first.
        removeAllViews();
        if("school_days".equals(type)) {
            inflate(context, R.layout.dashboard_block_no_interactions, this);
        } else {
            inflate(context, R.layout.dashboard_block, this);
        }
    }
    /**
     * The icons-only flag matters only in the "school_days" branch; any other type inflates the
     * default layout whatever the flag is.
     */
    private void init(Context context, String type, boolean icons_only){
        mcontext = context;
        removeAllViews();
        if(type.equals("school_days")) {
            if(icons_only) {
                inflate(context, R.layout.dashboard_block_icons_only_no_interactions, this);
            } else {
                inflate(context, R.layout.dashboard_block_no_interactions, this);
            }
        } else {
            inflate(context, R.layout.dashboard_block, this);
        }
    }

    public void setColors( int main, int secondary){
        LinearLayout block_main = (LinearLayout) this.findViewById(R.id.block_main);

        block_main.setBackgroundColor(main);
    }
    /**
     * True re-inflates the default layout and false the no-interactions layout; either way, views
     * set before the call are replaced.
     */
    public void setHasInteraction(Context context, Boolean hasInteractions){
        if(hasInteractions) {
            init(context, "");
        } else {
            init(context, "school_days");
        }
    }
    /**
     * Same choice as above, with the icons-only variant available for the no-interactions case.
     */
    public void setHasInteraction(Context context, Boolean hasInteractions, Boolean icons_only){
        if(hasInteractions) {
            init(context, "", icons_only);
        } else {
            init(context, "school_days", icons_only);
        }
    }
    public void setTitle(String heading){
        TextView block_title = (TextView) this.findViewById(R.id.block_title);
        block_title.setText(heading);
    }
    /**
     * Relies on mcontext, which init sets. The typeface is loaded from assets on every call,
     * unlike FontManager, which caches it by name.
     */
    public void setFontToIcon() {
        TextView block_title = (TextView) this.findViewById(R.id.block_title);
        Typeface font = Typeface.createFromAsset(mcontext.getAssets(), "fontawesome-webfont.ttf");
        block_title.setTypeface(font);
    }
    public void setFutureCount(int count, String period){

        TextView tv = (TextView) this.findViewById(R.id.block_future_count);

        // The count and period are joined with a space, so 5 and "days" show "5 days".
        tv.setText(count + " " + period);
    }
    public void setNewItemOn(int unread_count){
        RelativeLayout new_item = (RelativeLayout) this.findViewById(R.id.new_item);
        TextView new_item_text = (TextView) this.findViewById(R.id.new_item_text);
        // Appending an empty string turns the count into text, so 3 becomes "3"; a bare int passed
        // to setText would be read as a resource id.
        new_item_text.setText(unread_count + "");
        new_item.setVisibility(View.VISIBLE);
    }
    public void setNewItemOff(){
        RelativeLayout new_item = (RelativeLayout) this.findViewById(R.id.new_item);

        // GONE rather than INVISIBLE, so the badge also stops taking up layout space.
        new_item.setVisibility(View.GONE);
    }
}
