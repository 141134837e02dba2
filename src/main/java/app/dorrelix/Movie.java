/*
 * Immutable value for one catalog entry; two movies are equal only when all three strings match.
 */
package app.dorrelix;

public final class Movie {
    public final String id;
    public final String posterUrl;
    public final String title;

    public Movie(String id, String title, String posterUrl) {
        this.id = id;
        this.title = title;
        this.posterUrl = posterUrl;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Movie)) {
            return false;
        }
        Movie other = (Movie) obj;
        // Fields are dereferenced directly, so a Movie with a null field throws
        // NullPointerException here and in hashCode.
        return id.equals(other.id) && title.equals(other.title) && posterUrl.equals(other.posterUrl);
    }

    public int hashCode() {
        // Expands to id·961 + title·31 + posterUrl, the usual multiplier-31 hash over id, title,
        // posterUrl in that order.
        return posterUrl.hashCode() + ((title.hashCode() + (id.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "Movie(id=" + id + ", title=" + title + ", posterUrl=" + posterUrl + ")";
    }
}
