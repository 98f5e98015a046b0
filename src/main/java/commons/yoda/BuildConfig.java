package commons.yoda;

public final class BuildConfig {
}
