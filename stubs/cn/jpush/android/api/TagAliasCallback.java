// Stand-in for the JPush Android SDK (no registry serves it): the alias callback type.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
