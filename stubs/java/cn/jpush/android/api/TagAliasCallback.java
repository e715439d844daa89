/*
 * Stand-in for the JPush SDK's TagAliasCallback (see JPushInterface).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * @param code 0 when the alias and tags are set
     */
    void gotResult(int code, String alias, Set<String> tags);
}
