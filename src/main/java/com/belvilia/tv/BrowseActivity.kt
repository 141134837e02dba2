/*
 * Shows a fixed list of ten sample movies in a five-column grid and passes selections to a
 * MovieOpener through MovieAdapter. Everything is built once in onCreate, and focus is handed to
 * the grid after layout so the remote can move through it.
 */
package com.belvilia.tv

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dorrelix.Movie
import app.dorrelix.MovieAdapter
import app.dorrelix.MovieOpener

class BrowseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain a RecyclerView with id recycler; otherwise rv is null and
        // setting its layoutManager throws.
        setContentView(R.layout.activity_browse)
        val rv = findViewById<RecyclerView>(R.id.recycler)
        // With five columns per row, the ten entries below fill exactly two rows.
        rv.layoutManager = GridLayoutManager(this, 5)
        val movies = listOf(
            Movie("1", "The Long Night", "https://picsum.photos/400/600?random=1"),
            Movie("2", "Sea of Stars", "https://picsum.photos/400/600?random=2"),
            Movie("3", "Echoes", "https://picsum.photos/400/600?random=3"),
            Movie("4", "Lost Horizon", "https://picsum.photos/400/600?random=4"),
            Movie("5", "Midnight Run", "https://picsum.photos/400/600?random=5"),
            Movie("6", "Neon Fall", "https://picsum.photos/400/600?random=6"),
            Movie("7", "Aurora", "https://picsum.photos/400/600?random=7"),
            Movie("8", "Last Signal", "https://picsum.photos/400/600?random=8"),
            Movie("9", "Afterglow", "https://picsum.photos/400/600?random=9"),
            Movie("10", "Silent Ridge", "https://picsum.photos/400/600?random=10")
        )
        // Ouvrir la page du film dans la WebView centralisée
        rv.adapter = MovieAdapter(movies, MovieOpener(this))
        // Donne le focus à la liste
        rv.post { rv.requestFocus() }
    }
}
