/*
 * Feeds a RecyclerView of movie cards. onCreateViewHolder inflates item_movie_card into a
 * MovieViewHolder, and onBindViewHolder fills in the title, loads the poster URL through Glide and
 * wires the click and focus listeners. The list is kept by reference, not copied, so any later
 * change to it needs the usual adapter notify call before the view shows it. A click hands the
 * bound Movie to the MovieOpener.
 */
package app.dorrelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;
import com.belvilia.tv.R;

import java.util.List;
import java.util.Objects;

public final class MovieAdapter extends RecyclerView.Adapter {
    public final MovieOpener clickHandler;
    /**
     * Raw list whose elements are cast to Movie on bind; any other element type fails with
     * ClassCastException.
     */
    public final List movies;

    public MovieAdapter(List movies, MovieOpener movieOpener) {
        this.movies = movies;
        this.clickHandler = movieOpener;
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        Movie movie = (Movie) movies.get(i);
        View itemView = holder.itemView;
        Objects.requireNonNull(movie);
        MovieOpener callback = clickHandler;
        Objects.requireNonNull(callback);
        holder.titleView.setText(movie.title);
        ImageView imageView = holder.posterView;
        Context context = imageView.getContext();
        Preconditions.checkNotNull(context, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        RequestManager glideManager = Glide.with(context);
        String posterUrl = movie.posterUrl;
        Objects.requireNonNull(glideManager);
        RequestBuilder loadRequest = glideManager.load(posterUrl);
        Objects.requireNonNull(loadRequest);
        // centerCrop sets a transformation on the request, so the scale-type switch below is
        // bypassed and the request is used as it is.
        RequestBuilder request = (RequestBuilder) loadRequest.centerCrop();
        Objects.requireNonNull(request);
        // Throws unless called on the main thread, which is where RecyclerView binds.
        Util.assertMainThread();
        // Match the ImageView's scale type unless a transformation is already set
        BaseRequestOptions scaledRequest;
        if (!request.isTransformationSet() && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    scaledRequest = request.clone().optionalCenterCrop();
                    break;
                case CENTER_INSIDE:
                    scaledRequest = request.clone().optionalCenterInside();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    scaledRequest = request.clone().optionalFitCenter();
                    break;
                case FIT_XY:
                    scaledRequest = request.clone().optionalCenterInside();
                    break;
                default:
                    // Other scale types, such as CENTER or MATRIX, leave the request unchanged.
                    scaledRequest = request;
                    break;
            }
        } else {
            scaledRequest = request;
        }
        // targetClass is fixed to Drawable.class, so the DrawableImageViewTarget branch is the one
        // that runs.
        Class targetClass = Drawable.class;
        ImageViewTarget target;
        if (Bitmap.class.equals(targetClass)) {
            target = new BitmapImageViewTarget(imageView);
        } else {
            if (!Drawable.class.isAssignableFrom(targetClass)) {
                throw new IllegalArgumentException("Unhandled class: " + targetClass + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new DrawableImageViewTarget(imageView);
        }
        // Loading into a target for this ImageView makes Glide clear any earlier request on it, so
        // a recycled card does not show the previous movie's poster.
        request.apply(scaledRequest).into(target);
        // Listeners are set again on every bind because holders are recycled; each fresh
        // MovieClickListener captures the movie now at this position.
        itemView.setOnClickListener(new MovieClickListener(callback, movie));
        // A new FocusScaleListener is created on each bind; it holds no state.
        itemView.setOnFocusChangeListener(new FocusScaleListener());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so its layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie_card, viewGroup, false);
        Objects.requireNonNull(view);
        return new MovieViewHolder(view);
    }
}
