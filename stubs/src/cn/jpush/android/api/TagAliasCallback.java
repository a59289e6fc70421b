package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's alias callback: hears how setting an alias went (0 = done).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
