/*
 * Binds a list of Tag objects to rows, each showing the tag's title and an on/off switch. A switch
 * starts on only when the tag's active value is the exact string "true". When the user flips a
 * switch, the change and its tag go to the callback fragment, either HelpFragment or
 * OnBoarding.PanelFragment, and "dirty_data" is set to true in the "schooldays_prefs" preferences.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.tag.Tag;

import java.util.List;

/**
 * Adapter to display the tags to the user in the onboarding and help screens.
 *
 */

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    private final List<Tag> items;
    private final SharedPreferences sharedprefs;
    private final Fragment callbackFragment;


    public TagsAdapter(Context context, List<Tag> items, Fragment callback) {
        // The same preferences file is used by SDGcmListenerService.
        sharedprefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        this.items = items;
        this.callbackFragment = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View parentView = LayoutInflater.from(context).inflate(R.layout.tag_list_row, parent, false);
        return ViewHolder.newInstance(parentView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Tag item = items.get(position);
        holder.setLabelText(item.getTitle());
        //drop the listener of a recycled row so setting the state doesn't report a change
        holder.getActiveswitch().setOnCheckedChangeListener(null);
        // Only the exact string "true" turns the switch on; any other value, such as "True",
        // leaves it off.
        if (item.getActive().equals("true")) {
            holder.setActiveSwitch(true);
        } else {
            holder.setActiveSwitch(false);
        }


        // The new listener captures the tag bound at this position, so a recycled row always
        // reports changes for the tag it currently shows.
        holder.getActiveswitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any callback that is not a HelpFragment is cast to OnBoarding.PanelFragment, so
                // the fragment passed in must be one of the two, or a ClassCastException is thrown
                // on the first toggle.
                if (callbackFragment instanceof HelpFragment) { //check the instance type of the class which was passed in
                    ((HelpFragment) callbackFragment).onCheckedChanged(isChecked, item);
                } else {
                    ((OnBoarding.PanelFragment) callbackFragment).onCheckedChanged(isChecked, item);
                }
                //set a sharedpreferences telling the app that the tag data is now dirty
                sharedprefs.edit().putBoolean("dirty_data", true).apply();
            }
        });
    }

    /**
     * Keeps the row's label and switch once they are found, so binding doesn't have to search the
     * view again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final View parent;
        private final TextView labeltext;
        private final SwitchCompat activeswitch;

        //builds a holder from the row view by finding its label and switch
        public static ViewHolder newInstance(View parent) {
            final TextView labeltext = (TextView) parent.findViewById(R.id.label);
            final SwitchCompat activeswitch = (SwitchCompat) parent.findViewById(R.id.tag_switch);
            return new ViewHolder(parent, labeltext, activeswitch);
        }

        private ViewHolder(View parent, TextView labeltext, SwitchCompat activeswitch) {
            super(parent);
            this.parent = parent;
            this.labeltext = labeltext;
            this.activeswitch = activeswitch;
        }

        public void setLabelText(CharSequence text) {
            labeltext.setText(text);
        }
        public void setActiveSwitch(Boolean is_active) {
            activeswitch.setChecked(is_active);
        }

        public SwitchCompat getActiveswitch() {
            return activeswitch;
        }

        public View getParent() {
            return this.parent;
        }
    }
}
