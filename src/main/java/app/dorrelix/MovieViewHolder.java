/*
 * Keeps the poster and title views of one inflated movie card so that binding needs no repeated
 * lookups.
 */
package app.dorrelix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilia.tv.R;

import java.util.Objects;

import androidx.recyclerview.widget.RecyclerView;

public final class MovieViewHolder extends RecyclerView.ViewHolder {
    public final ImageView posterView;
    public final TextView titleView;

    public MovieViewHolder(View view) {
        super(view);
        View poster = view.findViewById(R.id.poster);
        // Throws NullPointerException if the layout lacks R.id.poster or R.id.title; the casts
        // fail if those views are not an ImageView and a TextView.
        Objects.requireNonNull(poster);
        posterView = (ImageView) poster;
        View title = view.findViewById(R.id.title);
        Objects.requireNonNull(title);
        titleView = (TextView) title;
    }
}
