/*
 * RecyclerView adapter for interest tags that the user toggles by tapping. Interests are appended
 * with addInterests. A tap flips the item's selected flag and rebinds every row so its colors
 * follow. getSelectedInterestIdsJson turns the selected ids into a JSON array string.
 */
package com.dordalor.app.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordalor.app.R;
import com.dordalor.app.repository.models.Interest;
import com.dordalor.app.views.activities.ActivityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public final class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned list that is appended to and never cleared here; taps change its selected flags in
     * place.
     */
    private final List<Interest> interests;
    private final Context context;

    public final String getSelectedInterestIdsJson() {
        JSONArray jsonArray = new JSONArray();

        // Works in two passes: first it collects the selected interests in list order, then it
        // puts each one's id into the array. For two selected interests the array holds their two
        // ids in list order; with none selected the result is "[]".
        Iterable allInterests = (Iterable) this.interests;
        Collection selectedInterests = (Collection) (new ArrayList());
        Iterator allIterator = allInterests.iterator();

        while (allIterator.hasNext()) {
            Object element = allIterator.next();
            Interest it = (Interest) element;
            if (it.is_selected()) {
                selectedInterests.add(element);
            }
        }

        Iterator selectedIterator = ((List) selectedInterests).iterator();

        while (selectedIterator.hasNext()) {
            Interest interest = (Interest) selectedIterator.next();
            jsonArray.put(interest.getId());
        }

        String json = jsonArray.toString();
        return json;
    }

    public final void addInterests(List<Interest> interests) {
        // A null list is ignored; any other list is appended, duplicates included, and every row
        // rebinds.
        if (interests != null) {
            this.interests.addAll(interests);
            this.notifyDataSetChanged();
        }

    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        return this.interests.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates InterestViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InterestAdapter.InterestViewHolder) holder).bind(this.interests.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Mask 2 makes inflate pass attachToRoot false, leaving RecyclerView to attach the row
        // itself.
        View view = ActivityUtils.inflate(parent, R.layout.row_home_filter_tags, false, 2, null);
        return new InterestAdapter.InterestViewHolder(view);
    }

    public InterestAdapter(Context context) {
        super();
        this.context = context;
        this.interests = new ArrayList<>();
    }

    /**
     * Accessor the click listener uses to read the list by adapter position.
     */
    public static final List getInterests(InterestAdapter interestAdapter) {
        return interestAdapter.interests;
    }

    public final class InterestViewHolder extends RecyclerView.ViewHolder {

        public final void bind(Interest interest) {
            View itemView = this.itemView;
            TextView tagView = itemView.findViewById(R.id.tvInterestTag);
            tagView.setText(interest.getName());
            // Both branches set the background and the text color, because a recycled holder may
            // still carry the other style from a previous item.
            if (interest.is_selected()) {
                itemView.findViewById(R.id.tvInterestTag).
                        setBackgroundResource(R.drawable.drawable_color_accent_semi_circular_corners_solid);
                ((TextView) itemView.findViewById(R.id.tvInterestTag)).
                        setTextColor(ContextCompat.getColor(InterestAdapter.this.getContext(), R.color.colorWhite));
            } else {
                itemView.findViewById(R.id.tvInterestTag).
                        setBackgroundResource(R.drawable.drawable_color_gray_semi_circular_corners_solid);
                ((TextView) itemView.findViewById(R.id.tvInterestTag)).
                        setTextColor(ContextCompat.getColor(InterestAdapter.this.getContext(), R.color.colorPrimaryText));
            }

        }

        public InterestViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder, so it looks the item up by the current adapter
            // position at click time instead of keeping a reference to one item.
            itemView.findViewById(R.id.tvInterestTag).
                    setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A tap before the list is laid out again has no position yet.
                    if (InterestViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Interest interest = (Interest) InterestAdapter.
                            getInterests(InterestAdapter.this).get(InterestAdapter
                            .InterestViewHolder.this.getAdapterPosition());
                    // Toggles the flag in place; notifyDataSetChanged then rebinds all rows so the
                    // new colors show.
                    interest.set_selected(!interest.is_selected());
                    InterestAdapter.this.notifyDataSetChanged();
                }
            }));
        }
    }
}
