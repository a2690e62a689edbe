package lorsalor.budgetcontrol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
