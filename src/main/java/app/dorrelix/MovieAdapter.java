package app.dorrelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bitmap.CenterCropTransform;
import bitmap.CenterInsideTransform;
import bitmap.FitCenterTransform;
import bitmap.ScaleStrategy;

import com.bumptech.glide.n_2;
import com.belvilia.tv.R;

import java.util.List;
import java.util.Objects;

import options.BaseOptions;

import recycler.ItemAdapter;
import recycler.ItemViewHolder;

import targets.ImageTarget;

import util.Checks;
import util.ThreadChecks;

public final class MovieAdapter extends ItemAdapter {
    public final MovieOpener clickHandler;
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
    public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        Movie movie = (Movie) movies.get(i);
        View itemView = holder.itemView;
        Objects.requireNonNull(movie);
        MovieOpener callback = clickHandler;
        Objects.requireNonNull(callback);
        holder.titleView.setText(movie.title);
        ImageView imageView = holder.posterView;
        Context context = imageView.getContext();
        Checks.checkNotNull(context, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        n_2 glideManager = com.bumptech.glide.b_2.a(context).e.b(context);
        String posterUrl = movie.posterUrl;
        Objects.requireNonNull(glideManager);
        BaseOptions loadRequest = new com.bumptech.glide.l_2(glideManager.a, glideManager, Drawable.class, glideManager.b).v(posterUrl);
        Objects.requireNonNull(loadRequest);
        ScaleStrategy strategy = ScaleStrategy.CENTER_OUTSIDE;
        com.bumptech.glide.l_2 request = (com.bumptech.glide.l_2) loadRequest.transform(new CenterCropTransform());
        Objects.requireNonNull(request);
        ThreadChecks.assertMainThread();
        // Match the ImageView's scale type unless flag 2048 is already set
        BaseOptions scaledRequest;
        if (!BaseOptions.isSet(request.fields, 2048) && imageView.getScaleType() != null) {
            switch (imageView.getScaleType()) {
                case CENTER_CROP:
                    scaledRequest = request.clone().optionalTransform(strategy, new CenterCropTransform());
                    break;
                case CENTER_INSIDE:
                    scaledRequest = request.clone().optionalTransform(ScaleStrategy.CENTER_INSIDE, new CenterInsideTransform());
                    scaledRequest.scaleOnly = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    scaledRequest = request.clone().optionalTransform(ScaleStrategy.FIT_CENTER, new FitCenterTransform());
                    scaledRequest.scaleOnly = true;
                    break;
                case FIT_XY:
                    scaledRequest = request.clone().optionalTransform(ScaleStrategy.CENTER_INSIDE, new CenterInsideTransform());
                    scaledRequest.scaleOnly = true;
                    break;
                default:
                    scaledRequest = request;
                    break;
            }
        } else {
            scaledRequest = request;
        }
        com.bumptech.glide.f_2 glideContext = request.s;
        Class targetClass = request.r;
        Objects.requireNonNull(glideContext.c);
        ImageTarget target;
        if (Bitmap.class.equals(targetClass)) {
            target = new ImageTarget(imageView, 0);
        } else {
            if (!Drawable.class.isAssignableFrom(targetClass)) {
                androidx.fragment.app.f_2.k(targetClass, ", try .as*(Class).transcode(ResourceTranscoder)", "Unhandled class: ");
                return;
            }
            target = new ImageTarget(imageView, 1);
        }
        request.u(target, scaledRequest);
        itemView.setOnClickListener(new MovieClickListener(callback, movie));
        itemView.setOnFocusChangeListener(new FocusScaleListener());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie_card, viewGroup, false);
        Objects.requireNonNull(view);
        return new MovieViewHolder(view);
    }
}
