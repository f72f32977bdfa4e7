package scary.movie.makerr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
