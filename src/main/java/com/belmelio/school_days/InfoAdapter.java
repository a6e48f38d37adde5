/*
 * Lists titled links from maps holding "title" and "url" keys, and reports the url of a tapped row
 * to the ItemClickListener given at construction. Each row's icon view is drawn with the
 * fontawesome-webfont.ttf typeface loaded from the app's assets.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    private final List<Map<String, String>> items;
    /**
     * Static so that the static ViewHolder can load its font asset; each new adapter overwrites
     * it, and a ViewHolder can only be built after some adapter has been constructed.
     */
    private static Context mcontext;

    public interface ItemClickListener {
        void itemClicked(String url);
    }

    private final ItemClickListener itemClickListener;

    public InfoAdapter(Context context, List<Map<String, String>> items, @NonNull ItemClickListener itemClickListener) {
        mcontext = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.info_list_row, viewGroup, false);
        return ViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The listener is set again on every bind so that a recycled row reports the url of the
        // item it now shows, not the item it showed before.
        final Map<String, String> item = items.get(position);
        viewHolder.setTitle(item.get("title"));
        viewHolder.setURL(item.get("url"));

        viewHolder.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {

                                              itemClickListener.itemClicked(item.get("url"));
                                          }
                                      }
        );
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView url;

        private final View parent;

        /**
         * Looks up the row's views once so binding does not repeat findViewById; the icon view
         * only receives its font and is not kept.
         */
        public static ViewHolder newInstance(View parent) {
            TextView title = (TextView) parent.findViewById(R.id.info_title);
            TextView url = (TextView) parent.findViewById(R.id.info_url);

            TextView goto_icon = (TextView) parent.findViewById(R.id.goto_icon);

            return new ViewHolder(parent, title, url, goto_icon);
        }

        private ViewHolder(View parent, TextView title, TextView url, TextView goto_icon) {
            super(parent);
            this.parent = parent;
            this.title = title;
            this.url = url;


            // A typeface is created from assets for each new holder, using the context stored by
            // the most recent adapter.
            Typeface font = Typeface.createFromAsset(mcontext.getAssets(), "fontawesome-webfont.ttf");
            goto_icon.setTypeface(font);

        }


        public void setTitle(CharSequence text) {
            title.setText(text);
        }

        public void setURL(CharSequence text) {
            url.setText(text);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            parent.setOnClickListener(listener);
        }

    }


}
